/*
 * Carries the outcome of a tiering command back to REST callers: an originator, a numeric result
 * code, every result message, a subset of those messages meant for display, and an optional
 * NodeFSPair. Messages added through addResultMessage go into the full list and also into the
 * display list when they contain a whitelisted message id.
 */
package com.ibm.sp.restservices.tiering;

import com.ibm.sp.restservices.tiering.resources.NodeFSPair;

import java.util.LinkedList;
import java.util.List;

public class APIResult {
	
	private String originator;
	private int resultCode;
	private List<String> resultMessages;
	private List<String> uiMessages;
	
	private NodeFSPair overlapPattern;
	
	public APIResult(String originator, int resultCode, List<String> resultMessages, List<String> uiMessages, NodeFSPair overlapPattern) {
		this.originator = originator;
		this.resultCode = resultCode;
		this.resultMessages = resultMessages;
		this.uiMessages = uiMessages;
		this.overlapPattern = overlapPattern;
	}
	
	/**
	 * Leaves both message lists null, so addResultMessage and addUiMessage need lists supplied
	 * through the setters first.
	 */
	public APIResult(NodeFSPair overlapPattern) {
		this.overlapPattern = overlapPattern;
	}
	
	public APIResult() {
		this.resultMessages = new LinkedList<String>();
		this.uiMessages = new LinkedList<String>();
	}

	public String getOriginator() {
		return originator;
	}
	public void setOriginator(String originator) {
		this.originator = originator;
	}
	public int getResultCode() {
		return resultCode;
	}
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	public List<String> getResultMessages() {
		return resultMessages;
	}
	public void setResultMessages(List<String> resultMessages) {
		this.resultMessages = resultMessages;
	}
	/**
	 * For example, a message containing ANR2380E is appended to both lists, while one with no
	 * whitelisted id goes only to resultMessages.
	 */
	public void addResultMessage(String resultMessage) {
		this.resultMessages.add(resultMessage);
		//if message is in the ui whitelist, append it
		if (UIWhitelist.isMessageWhitelisted(resultMessage)) {
			this.addUiMessage(resultMessage);
		}
	}
	public List<String> getUiMessages() {
		return uiMessages;
	}
	public void setUiMessages(List<String> uiMessages) {
		this.uiMessages = uiMessages;
	}
	public void addUiMessage(String uiMessage) {
		this.uiMessages.add(uiMessage);
	}

	public NodeFSPair getOverlapPattern() {
		return overlapPattern;
	}

	public void setOverlapPattern(NodeFSPair overlapPattern) {
		this.overlapPattern = overlapPattern;
	}	
}
