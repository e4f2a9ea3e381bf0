/*
 * Builds the text of a DEFINE, UPDATE or DELETE CONNECTION command. The constructor writes the
 * verb, and generateFullCommand appends one fragment per requested parameter read from a
 * Connection. It then prefixes the target server when that differs from the local server name.
 * Each fragment comes from the parameter's format string, so NAME c1 and CLOUD_URL u give "DEFINE
 * CONNECTION c1 CLOUDURL=u".
 */
package com.ibm.sp.restservices.commands;

import com.ibm.sp.restservices.connections.resources.CloudType;
import com.ibm.sp.restservices.connections.resources.Connection;
import com.ibm.sp.restservices.natives.SCNatives;

import java.util.Set;

public class ConnectionCommandBuilder extends CommandBuilder<ConnectionCommandBuilder, ConnectionCommandParameter> {

	private static final String DEFINE_CONNECTION_COMMAND = "DEFINE CONNECTION";
	private static final String UPDATE_CONNECTION_COMMAND = "UPDATE CONNECTION";
	private static final String DELETE_CONNECTION_COMMAND = "DELETE CONNECTION";
	
	/**
	 * Any CommandType other than the three connection types throws, so every builder starts with
	 * one of these verbs.
	 */
	public ConnectionCommandBuilder(CommandType commandType) throws InvalidCommandTypeException {
		super();
		this.builder = new StringBuilder();
		switch(commandType) {
			case CONNECTION_DEFINE:
				this.builder.append(DEFINE_CONNECTION_COMMAND);
				break;
			case CONNECTION_UPDATE:
				this.builder.append(UPDATE_CONNECTION_COMMAND);
				break;
			case CONNECTION_DELETE:
				this.builder.append(DELETE_CONNECTION_COMMAND);
				break;
			default:
				throw new InvalidCommandTypeException("Invalid command type: " + commandType);
		}
	}
	
	public static String generateFullCommand(String server, CommandType commandType, Set<ConnectionCommandParameter> parameters, Connection connection) throws InvalidCommandTypeException {
		ConnectionCommandBuilder builder = new ConnectionCommandBuilder(commandType);
		
		// Fragments follow the set's iteration order, and NAME has no keyword, so where it lands
		// depends on that order; an EnumSet yields declaration order, with NAME first.
		for(ConnectionCommandParameter parameter : parameters) {
			switch(parameter) {
				case NAME:
					builder.withParameter(ConnectionCommandParameter.NAME, connection.getName());
					break;
				case CLOUD_TYPE:
					// The stored cloud type is used as an index into CloudType.values(), so any
					// value outside zero to the constant count minus one throws
					// ArrayIndexOutOfBoundsException.
					builder.withParameter(ConnectionCommandParameter.CLOUD_TYPE, CloudType.values()[connection.getCloudType()].name());
					break;
				case CLOUD_URL:
					builder.withParameter(ConnectionCommandParameter.CLOUD_URL, connection.getCloudURL());
					break;
				case IDENTITY:
					builder.withParameter(ConnectionCommandParameter.IDENTITY, connection.getIdentity());
					break;
				case PASSWORD:
					builder.withParameter(ConnectionCommandParameter.PASSWORD, connection.getPassword());
					break;
				case KEY_LOCATION:
					builder.withParameter(ConnectionCommandParameter.KEY_LOCATION, connection.getKeyLocation());
					break;
				case DESCRIPTION:
					builder.withParameter(ConnectionCommandParameter.DESCRIPTION, connection.getDescription());
					break;
				case BUCKET_NAME:
					builder.withParameter(ConnectionCommandParameter.BUCKET_NAME, connection.getBucketName());
					break;
			}
		}
		
		// Route it if it is not the current server
		if(!SCNatives.tieringNativeGetServerName().equals(server)) {
			// The name check uses case-sensitive equals, and routeTo inserts at index 0, so "SRV2"
			// turns the text into "SRV2:DEFINE CONNECTION c1".
			builder.routeTo(server);
		}

		
		return builder.build();
	}
	
	@Override
	public ConnectionCommandBuilder withParameter(ConnectionCommandParameter parameter, String value) {
		// String.format writes a null value as the text "null".
		this.builder.append(String.format(parameter.getFormat(), value));
		return this;
	}

	@Override
	public ConnectionCommandBuilder withParameter(ConnectionCommandParameter parameter, int value) {
		this.builder.append(String.format(parameter.getFormat(), value));
		return this;
	}

	@Override
	public ConnectionCommandBuilder withParameter(ConnectionCommandParameter parameter, boolean value) {
		this.builder.append(String.format(parameter.getFormat(), yesOrNo(value)));
		return this;
	}
}
