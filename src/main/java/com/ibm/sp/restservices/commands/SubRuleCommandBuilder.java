/*
 * Assembles the text of a DEFINE, UPDATE or DELETE SUBRULE command from a SubRule. The constructor
 * writes the verb into the inherited StringBuilder, and the withParameter overloads append each
 * SubRuleCommandParameter through its format string. generateFullCommand calls these in a fixed
 * order, adds routing when the target server is not the local one, and then appends one group of
 * remove or add node and filespace entries. The process helpers take entries out of the SubRule's
 * own lists and maps as they write them, so whatever does not fit stays there; their length checks
 * read the shared StringBuilder.
 */
package com.ibm.sp.restservices.commands;

import com.ibm.sp.restservices.natives.SCNatives;
import com.ibm.sp.restservices.tiering.resources.SubRule;
import com.tivoli.dsm.cloud.log.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SubRuleCommandBuilder extends CommandBuilder<SubRuleCommandBuilder, SubRuleCommandParameter> {
	private static final String DEFINE_SUBRULE_COMMAND = "DEFINE SUBRULE";
	private static final String UPDATE_SUBRULE_COMMAND = "UPDATE SUBRULE";
	private static final String DELETE_SUBRULE_COMMAND = "DELETE SUBRULE";
	/**
	 * Limit for the comma-joined entries. An entry is added only while current length plus entry
	 * plus its comma stays below it: at length 1480 a 9-character entry gives 1490 and fits, but
	 * at 1490 a 5-character entry gives 1496 and stops the list.
	 */
	public static final int MAX_COMMAND_LEN = 1495;
	
	/**
	 * Only the three SUBRULE command types are accepted; any other CommandType throws before any
	 * text is built.
	 */
	public SubRuleCommandBuilder(final CommandType commandType) throws InvalidCommandTypeException {
		builder = new StringBuilder();
		switch (commandType) {
			case SUBRULE_DEFINE:
				builder.append(DEFINE_SUBRULE_COMMAND);
				break;
			case SUBRULE_UPDATE:
				builder.append(UPDATE_SUBRULE_COMMAND);
				break;
			case SUBRULE_DELETE:
				builder.append(DELETE_SUBRULE_COMMAND);
				break;
			default:
				throw new InvalidCommandTypeException("Invalid command type: " + commandType);
		}
	}
	
	/**
	 * The value must match the conversion in the parameter's format: TIERDELAY and MAXPROCESS use
	 * %d and need the int overload, while %s formats accept any overload.
	 */
	@Override
	public SubRuleCommandBuilder withParameter(final SubRuleCommandParameter parameter, final String value) {
		builder.append(String.format(parameter.getFormat(), value));
		return this;
	}
	
	@Override
	public SubRuleCommandBuilder withParameter(final SubRuleCommandParameter parameter, final int value) {
		builder.append(String.format(parameter.getFormat(), value));
		return this;
	}
	
	@Override
	public SubRuleCommandBuilder withParameter(final SubRuleCommandParameter parameter, final boolean value) {
		builder.append(String.format(parameter.getFormat(), yesOrNo(value)));
		return this;
	}
	
	/**
	 * Appends raw text with no leading space or keyword, for comma-joined list entries and the
	 * closing quote of a filespace-name list.
	 */
	public SubRuleCommandBuilder withoutParameter( final String value ) {
		builder.append( value );
		return this;
	}
	
	/**
	 * Parameters in the set are written in this method's fixed order, not the set's order. The
	 * SubRule's remove and add collections are modified as entries are consumed.
	 */
	public static String generateFullCommand(final String server, final CommandType type, final Set<SubRuleCommandParameter> parameters, SubRule subRule ) throws InvalidCommandTypeException {
		final String METHOD = "Subrule_generateFullCommand";
		Log.entry(SubRuleCommandBuilder.class, METHOD);
	
		SubRuleCommandBuilder builder = new SubRuleCommandBuilder(type);
		boolean appendedToCommand = false;
		// The storage rule name is always written, whether or not the set contains
		// STORAGERULENAME.
		builder.withParameter(SubRuleCommandParameter.STORAGERULENAME, subRule.getStorageRuleName());

		if (parameters.contains( SubRuleCommandParameter.SUBRULENAME))
		{
			builder.withParameter(SubRuleCommandParameter.SUBRULENAME,subRule.getSubRuleName() );				
		}
		
		if( parameters.contains(SubRuleCommandParameter.NODENAME))
		{
			builder.withParameter(SubRuleCommandParameter.NODENAME, subRule.getNodeName());
		}
		
		if (parameters.contains(SubRuleCommandParameter.RULEACTIONTYPE)){
			// REPLICATE and NOREPLICATING action types are only sent when defining
			if((type == CommandType.SUBRULE_DEFINE) ||
					(!subRule.getRuleActionType().name().equals("REPLICATE") && !subRule.getRuleActionType().name().equals("NOREPLICATING"))) {
				builder.withParameter(SubRuleCommandParameter.RULEACTIONTYPE, subRule.getRuleActionType().name());
			}
		}

		if ( parameters.contains( SubRuleCommandParameter.TIERDELAY))
		{
			builder.withParameter(SubRuleCommandParameter.TIERDELAY, subRule.getTierDelay());
		}
		// Add param for target storage pool
		if ( parameters.contains( SubRuleCommandParameter.TARGETSTORAGEPOOL))
		{
			builder.withParameter(SubRuleCommandParameter.TARGETSTORAGEPOOL, subRule.getTargetStoragePool().getName());
		}

		if ( parameters.contains( SubRuleCommandParameter.MAXPROCESS))
		{
			builder.withParameter(SubRuleCommandParameter.MAXPROCESS, subRule.getMaxProcess());
		}

		if (parameters.contains(SubRuleCommandParameter.DATATYPE)) {
			builder.withParameter(SubRuleCommandParameter.DATATYPE, subRule.getDataType());
		}
		
		if (parameters.contains(SubRuleCommandParameter.FILESPACE))
		{		
			// The filespace is wrapped in double quotes, e.g. /data is written as
			// FILESPACE="/data".
			builder.withParameter( SubRuleCommandParameter.FILESPACE, "\"" + subRule.getFilespace() + "\"");
		}
		
		String localServer = SCNatives.tieringNativeGetServerName();
		Log.trace(SubRuleCommandBuilder.class, METHOD, "tieringNativeGetServerName=" +  localServer + "serverFromURL=" + server);
		// Routing is added only when the server passed in differs from the name the native layer
		// reports for the local server.
		if (!SCNatives.tieringNativeGetServerName().equals(server)) {
			builder.routeTo(server);
		}
		
 		// Each helper returns true once it has written something, so only the first category with
 		// a usable entry goes into this command. All remove categories are tried before any add
 		// category.
 		if(type == CommandType.SUBRULE_UPDATE || subRule.getRuleActionType().name().equals("REPLICATE") || subRule.getRuleActionType().name().equals("NOREPLICATING")) {

 			// fill up with as many remove node params as possible
 			appendedToCommand = processNodeNoFs(builder, subRule.getRemoveNodeNoFs(), true);
 			if(!appendedToCommand) {
 				appendedToCommand = processNodeWithFsid(builder,subRule.getRemoveNodeWithFsid(), type, true);
 			}
			if(!appendedToCommand) {
			    appendedToCommand = processNodeWithFsname( builder, subRule.getRemoveNodeWithFsname(), type, true );
			}
			if ( !appendedToCommand ) {
			    appendedToCommand = processFsIdWithNoNode(builder, subRule.getRemoveFsIdWithNoNode(), type, true);
			}
			if(!appendedToCommand){
				appendedToCommand = processFsnameWithNoNode( builder, subRule.getRemoveFsnameWithNoNode(), type, true);
			}
			
 			// fill up with as many add node params as possible
 			if(!appendedToCommand){
 				appendedToCommand = processNodeNoFs(builder, subRule.getAddNodeNoFs(), false);
 			}
			if(!appendedToCommand){
 				appendedToCommand = processNodeWithFsid(builder, subRule.getAddNodeWithFsid(), type, false);
			}

			if(!appendedToCommand){
				appendedToCommand = processNodeWithFsname(builder, subRule.getAddNodeWithFsname(), type, false);
			}
			if(!appendedToCommand) {
				appendedToCommand = processFsIdWithNoNode(builder, subRule.getAddFsIdWithNoNode(), type, false);
			}
			if(!appendedToCommand) {
				appendedToCommand = processFsnameWithNoNode(builder, subRule.getAddFsnameWithNoNode(), type, false);
			}
 		}

		String returnValue = builder.build();
		Log.trace(SubRuleCommandBuilder.class, METHOD, "full command = " + returnValue);
		Log.exit(SubRuleCommandBuilder.class, METHOD );
	
		return returnValue;
	}

	/**
	 * Writes REMNODE or ADDNODE with the first node, then as many following nodes comma-joined as
	 * the length limit allows, removing each written node. For example, [n1, n2] with room gives
	 * REMNODE=n1,n2 and empties the list. A null first entry is removed, nothing is written, and
	 * false is returned.
	 */
	public static boolean processNodeNoFs( SubRuleCommandBuilder builder, List<String> nodeNoFs, boolean isRemoveNode ) {
		final String METHOD = "processNodeNoFs";
		Log.entry(SubRuleCommandBuilder.class, METHOD);

		boolean addedToCommand = false;
		boolean exitLoop = false;

		if ( nodeNoFs != null && !nodeNoFs.isEmpty() ) {
			String node = nodeNoFs.remove(0);
			if ( node != null ){
				if( isRemoveNode )
					builder.withParameter(SubRuleCommandParameter.REMNODE, node);
				else builder.withParameter(SubRuleCommandParameter.ADDNODE, node);
				addedToCommand = true;	

				while( !exitLoop && !nodeNoFs.isEmpty() ) {
					node = nodeNoFs.get(0);
					if(node == null) { exitLoop = true; break; }

					if( ( builder.builder.length() + node.length() + ",".length() ) >= MAX_COMMAND_LEN )  { exitLoop = true; break; }

					builder.withoutParameter("," + node);
					nodeNoFs.remove(0);
				}
			}
		}

		Log.exit(SubRuleCommandBuilder.class, METHOD);
		return addedToCommand;
	}

	/**
	 * Writes a NAMETYPE=FSID group for one node. The first ID goes with REMNODE/REMFILESPACE, with
	 * FILESPACE alone on a define, or with ADDNODE/ADDFILESPACE otherwise, and further IDs follow
	 * comma-joined within the limit. Written IDs leave the node's list, and the key is removed
	 * once that list is empty.
	 */
	public static boolean processNodeWithFsid( SubRuleCommandBuilder builder, Map<String, List<String>> nodeWithFsid, CommandType type, boolean isRemoveNode) {
		final String METHOD = "processNodeWithFsid";
		Log.entry(SubRuleCommandBuilder.class, METHOD);

		boolean addedToCommand = false;
	
		if ( nodeWithFsid != null && !nodeWithFsid.isEmpty() ) {
			Set<String> hset = nodeWithFsid.keySet();
			if(hset != null) {
				Iterator<String> it = hset.iterator();
				// The node is whichever key the map's iterator returns first, so with an unordered
				// map the choice among several nodes is not fixed.
				String node = it.next();
				List<String> fsids = nodeWithFsid.get(node);

				if ( fsids != null && !fsids.isEmpty() ) {
					String fsid = fsids.remove(0);
					if(fsid != null && !fsid.isEmpty()) {
						addedToCommand = true;
						builder.withParameter(SubRuleCommandParameter.NAMETYPE, "FSID");

						if( isRemoveNode ) {
							builder.withParameter(SubRuleCommandParameter.REMNODE, node);
							builder.withParameter(SubRuleCommandParameter.REMFILESPACE, fsid);
						}
						else {
							if(type == CommandType.SUBRULE_DEFINE) {
								builder.withParameter(SubRuleCommandParameter.FILESPACE, fsid);
							}
							else {
								builder.withParameter(SubRuleCommandParameter.ADDNODE, node);
								builder.withParameter(SubRuleCommandParameter.ADDFILESPACE, fsid);
							}
						}
					}
					buildCommaDelimitedList(builder, fsids);

					if(fsids.isEmpty()) {
						nodeWithFsid.remove(node);
					}
				}
				else {
					// A node with a null or empty list is dropped and false is returned, leaving
					// any other nodes in the map untouched.
					nodeWithFsid.remove(node);
				}
			}
		}

		Log.exit(SubRuleCommandBuilder.class, METHOD);
		return addedToCommand;
	}



	/**
	 * Like processNodeWithFsid but for file space names. Only one name is written per command,
	 * with no NAMETYPE and no comma list, and the key is removed once its list is drained.
	 */
	public static boolean processNodeWithFsname( SubRuleCommandBuilder builder, Map<String, List<String>> nodeWithFsname, CommandType type, boolean isRemoveNode ) {
		final String METHOD = "processNodeWithFsname";
		Log.entry(SubRuleCommandBuilder.class, METHOD);

		boolean addedToCommand = false;

		if ( nodeWithFsname != null && !nodeWithFsname.isEmpty() ) {
			Set<String> hset = nodeWithFsname.keySet();
			if(hset != null) {
				Iterator<String> it = hset.iterator();
				String node = it.next();
				List<String> fsnames = nodeWithFsname.get(node);

				if ( fsnames != null && !fsnames.isEmpty() ) {
					String fsname = fsnames.remove(0);
					if(fsname != null && !fsname.isEmpty() ) {
						addedToCommand = true;
						// Each name is quoted on its own, e.g. /home is written as
						// REMFILESPACE="/home".
						fsname = "\"" + fsname + "\"";

						if (isRemoveNode) {
							builder.withParameter( SubRuleCommandParameter.REMNODE, node );
							builder.withParameter( SubRuleCommandParameter.REMFILESPACE, fsname ); 
						}
						else {
							if( type == CommandType.SUBRULE_DEFINE ) { 
									builder.withParameter( SubRuleCommandParameter.FILESPACE, fsname ); 
							}
							else {
								builder.withParameter( SubRuleCommandParameter.ADDNODE, node );
								builder.withParameter( SubRuleCommandParameter.ADDFILESPACE, fsname ); 
							}
						}						
					}
					if( fsnames.isEmpty() )
						nodeWithFsname.remove(node);
				}
				else nodeWithFsname.remove(node);
			}
		}	
		Log.exit(SubRuleCommandBuilder.class, METHOD);
		return addedToCommand;
	}



	/**
	 * Writes NAMETYPE=FSID with node-less IDs, using REMFILESPACE, FILESPACE on a define or
	 * ADDFILESPACE otherwise. As many further IDs follow comma-joined as the limit allows, and
	 * written IDs are removed from the list.
	 */
	public static boolean processFsIdWithNoNode( SubRuleCommandBuilder builder, List<String> fsIdNoNode, CommandType type, boolean isRemoveNode ) {
		final String METHOD = "processFsIdWithNoNode";
		Log.entry(SubRuleCommandBuilder.class, METHOD);

		boolean addedToCommand = false;

		if ( fsIdNoNode != null && !fsIdNoNode.isEmpty() ) {
			String fsid = fsIdNoNode.remove(0);
			if( fsid != null ) {
				builder.withParameter(SubRuleCommandParameter.NAMETYPE, "FSID"); 

				if( isRemoveNode ) builder.withParameter(SubRuleCommandParameter.REMFILESPACE, fsid);
				else {
					if( type == CommandType.SUBRULE_DEFINE) {
						builder.withParameter(SubRuleCommandParameter.FILESPACE, fsid );
					}
					else {
						builder.withParameter(SubRuleCommandParameter.ADDFILESPACE, fsid);
					}
				}
				addedToCommand = true;
				buildCommaDelimitedList(builder, fsIdNoNode);
			}
		}

		Log.exit(SubRuleCommandBuilder.class, METHOD);
		return addedToCommand;
	}


	/**
	 * Writes node-less names as one quoted, comma-joined value. The opening quote goes before the
	 * first name, buildCommaDelimitedList adds the rest, and the closing quote comes last. For
	 * example, [a, b] on a removal gives REMFILESPACE="a,b".
	 */
	public static boolean processFsnameWithNoNode( SubRuleCommandBuilder builder, List<String> fsnameNoNode, CommandType type, boolean isRemoveNode ) {
		final String METHOD = "processFsnameWithNoNode";
		Log.entry(SubRuleCommandBuilder.class, METHOD);
		boolean addedToCommand = false;

		if(fsnameNoNode != null && !fsnameNoNode.isEmpty() ) {
			String fsname = fsnameNoNode.remove(0);
			if( fsname != null ) {
				fsname = "\"" + fsname;
				if (isRemoveNode){
					builder.withParameter(SubRuleCommandParameter.REMFILESPACE, fsname);
				}
				else
				{
					if(type == CommandType.SUBRULE_DEFINE ){
						builder.withParameter(SubRuleCommandParameter.FILESPACE, fsname);
					}
					else
					{ 
						// On a non-define command, a first name of * is written as FILESPACE
						// instead of ADDFILESPACE.
						if(fsname.equals("\"*")) {
							builder.withParameter(SubRuleCommandParameter.FILESPACE, fsname);
						}
						else {
							builder.withParameter(SubRuleCommandParameter.ADDFILESPACE, fsname );
						}
					}

				}

				addedToCommand = true;
				buildCommaDelimitedList(builder, fsnameNoNode);
				builder.withoutParameter( "\"" );
			}
		}

		Log.exit(SubRuleCommandBuilder.class, METHOD);
		return addedToCommand;
	}

	/**
	 * Appends entries from the front of the list as ",entry", removing each one written. It stops
	 * when the list is empty, a null entry is reached, or the next entry plus its comma would
	 * bring the length to MAX_COMMAND_LEN or beyond; unwritten entries stay in the list.
	 */
	private static void buildCommaDelimitedList( SubRuleCommandBuilder builder, List<String> appendList ) {
		boolean exitLoop = false;

		while( !exitLoop && !appendList.isEmpty() ) {
			String appendItem = appendList.get(0);
			if(appendItem == null) { exitLoop = true; break; }

			if( ( builder.builder.length() + appendItem.length() + ",".length() ) >= MAX_COMMAND_LEN )  { exitLoop = true; break; }

			builder.withoutParameter("," + appendItem);
			appendList.remove(0);
		}
	}

	
}
