/*
 * Base for the command builders: subclasses fill the shared StringBuilder with a verb and
 * formatted parameters, routeTo prefixes "server:", and build returns the text.
 */
package com.ibm.sp.restservices.commands;

public abstract class CommandBuilder<E, T> {
	
	StringBuilder builder;
	
	CommandBuilder() {}
	
	abstract E withParameter(T parameter, String value);
	abstract E withParameter(T parameter, int value);
	abstract E withParameter(T parameter, boolean value);
	
	public CommandBuilder<E, T> routeTo(String server) {
		this.builder.insert(0, String.format("%s:", server));
		return this;
	}
	
	public String build() {
		return this.builder.toString();
	}
	
	String yesOrNo(boolean value) {
		return value ? "YES" : "NO";
	}
}
