/*
 * Builds the text of a DEFINE, UPDATE, DELETE or START STGRULE command. The constructor writes the
 * verb for the CommandType. generateFullCommand then appends one formatted fragment per requested
 * parameter taken from a StorageRule, first turning durations, times, pool lists and flags into
 * text. The result is prefixed with "server:" when the target differs from the local server name.
 */
package com.ibm.sp.restservices.commands;

import com.ibm.sp.restservices.natives.SCNatives;
import com.ibm.sp.restservices.tiering.resources.StoragePool;
import com.ibm.sp.restservices.tiering.resources.StorageRule;

import java.text.SimpleDateFormat;
import java.util.Set;
import java.util.stream.Collectors;

public class StorageRuleCommandBuilder extends CommandBuilder<StorageRuleCommandBuilder, StorageRuleCommandParameter> {

	private static final String DEFINE_STGRULE_COMMAND = "DEFINE STGRULE";
	private static final String UPDATE_STGRULE_COMMAND = "UPDATE STGRULE";
	private static final String DELETE_STGRULE_COMMAND = "DELETE STGRULE";
	private static final String START_STGRULE_COMMAND = "START STGRULE";
	
	/**
	 * Only the four storage-rule command types are accepted; any other, including the connection
	 * types, throws InvalidCommandTypeException.
	 */
	public StorageRuleCommandBuilder(CommandType commandType) throws InvalidCommandTypeException {
		super();
		this.builder = new StringBuilder();
		switch(commandType) {
			case STGRULE_DEFINE:
				this.builder.append(DEFINE_STGRULE_COMMAND);
				break;
			case STGRULE_UPDATE:
				this.builder.append(UPDATE_STGRULE_COMMAND);
				break;
			case STGRULE_DELETE:
				this.builder.append(DELETE_STGRULE_COMMAND);
				break;
			case STGRULE_START:
				this.builder.append(START_STGRULE_COMMAND);
				break;
			default:
				throw new InvalidCommandTypeException("Invalid command type: " + commandType);
		}
	}
	
	@Override
	public StorageRuleCommandBuilder withParameter(StorageRuleCommandParameter parameter, String value) {
		this.builder.append(String.format(parameter.getFormat(), value));
		return this;
	}
	
	@Override
	public StorageRuleCommandBuilder withParameter(StorageRuleCommandParameter parameter, int value) {
		// Parameters whose format uses %d need this int overload, because String.format throws
		// IllegalFormatConversionException when given a String for them.
		this.builder.append(String.format(parameter.getFormat(), value));
		return this;
	}
	
	@Override
	public StorageRuleCommandBuilder withParameter(StorageRuleCommandParameter parameter, boolean value) {
		// True becomes YES and false becomes NO, so an active rule gives " ACTIVE=YES".
		this.builder.append(String.format(parameter.getFormat(), yesOrNo(value)));
		return this;
	}

	public static String generateFullCommand(String server, CommandType type, Set<StorageRuleCommandParameter> parameters, StorageRule rule) throws InvalidCommandTypeException {
		StorageRuleCommandBuilder builder = new StorageRuleCommandBuilder(type);
		
		// Fragments follow the set's iteration order, and NAME and TARGET_STORAGE_POOL carry no
		// keyword, so their positions depend on that order; an EnumSet puts NAME first, then the
		// target pool.
		for(StorageRuleCommandParameter parameter : parameters) {
			switch(parameter) {
				case NAME:
					builder.withParameter(StorageRuleCommandParameter.NAME, rule.getName());
					break;
				case TARGET_STORAGE_POOL:
					builder.withParameter(StorageRuleCommandParameter.TARGET_STORAGE_POOL, rule.getTargetStoragePool().getName());
					break;
				case SOURCE_STORAGE_POOLS:
					// Each source pool's toString value is joined with commas, so pools whose
					// toString values are A and B give " SRCPOOL=A,B"; the target pool uses
					// getName instead.
					builder.withParameter(StorageRuleCommandParameter.SOURCE_STORAGE_POOLS, rule.getSourceStoragePools().stream().map(StoragePool::toString).collect(Collectors.joining(",")));
					break;
				case RULE_ACTION_TYPE:
					builder.withParameter(StorageRuleCommandParameter.RULE_ACTION_TYPE, rule.getRuleActionType().name());
					break;
				case MAX_PROCESS:
					builder.withParameter(StorageRuleCommandParameter.MAX_PROCESS, rule.getMaxProcess());
					break;
				case TIER_DELAY:
					builder.withParameter(StorageRuleCommandParameter.TIER_DELAY, rule.getTierDelay());
					break;
				case DURATION:
					// A duration of zero is written as NOLIMIT and any other value as its decimal
					// text, so 60 gives " DURATION=60".
					if(rule.getDuration() == 0) {
						builder.withParameter(StorageRuleCommandParameter.DURATION, "NOLIMIT");
					} else {
						builder.withParameter(StorageRuleCommandParameter.DURATION, Integer.toString(rule.getDuration()));
					}
					break;
				case START_TIME:
					// The start time is formatted as 24-hour HH:mm:ss in the JVM's default time
					// zone, so 2:05 PM becomes 14:05:00.
					builder.withParameter(StorageRuleCommandParameter.START_TIME, new SimpleDateFormat("HH:mm:ss").format(rule.getStartTime()));
					break;
				case ACTIVE:
					builder.withParameter(StorageRuleCommandParameter.ACTIVE, rule.isActive());
					break;
				case DESCRIPTION:
					builder.withParameter(StorageRuleCommandParameter.DESCRIPTION, rule.getDescription());
					break;
				case PCT_UNUSED:
					builder.withParameter(StorageRuleCommandParameter.PCT_UNUSED, rule.getPctUnused());
					break;
				case WAIT:
					builder.withParameter(StorageRuleCommandParameter.WAIT, rule.isWait());
					break;
				case MAX_SESSION:
					builder.withParameter(StorageRuleCommandParameter.MAX_SESSION, rule.getMaxSession());
					break;
				case TRANSFER_METHOD:
					builder.withParameter(StorageRuleCommandParameter.TRANSFER_METHOD, rule.getTransferMethodName());
					break;
			}
		}
		
		// Route it if it is not the current server
		if(!SCNatives.tieringNativeGetServerName().equals(server)) {
			// This is the same case-sensitive local-name check as in the connection builder, and
			// the server is inserted before the verb.
			builder.routeTo(server);
		}
		
		return builder.build();
	}
}
