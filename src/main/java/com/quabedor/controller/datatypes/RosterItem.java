/*
 * Holds one contact of an account's roster: its JID, display name, protocol, presence status,
 * status text and four flags, all set through public fields and read back through getters. Unread
 * state is not stored here; it is asked of the shared chat manager, keyed by this object. The row
 * layout is null until createLayout builds it.
 */
package com.quabedor.controller.datatypes;

import unnamed.RowLayout;
import unnamed.Strings;

/*
 RosterItem.java:
 a contact: status 0 unknown, 1 online, 2 away, 3 extended away, 4 busy, 5 offline
 */
public class RosterItem {
	public String protocol;
	public String jid;
	public String name;
	public int status;
	public String statusText = "";
	public boolean notifiable, hidesStatus, bot, pending;
	private RowLayout layout;

	public RosterItem(String jid, String name, String protocol) {
		this.jid = jid;
		this.name = name;
		this.protocol = protocol;
	}

	/**
	 * The JID without its resource: "ann@host/phone" gives "ann@host".
	 */
	public static String bareJid(String jid) {
		int slash = jid.indexOf('/');
		// Only the first slash splits, so "a@h/x/y" gives "a@h"; a JID with no slash is returned
		// unchanged.
		return slash == -1 ? jid : jid.substring(0, slash);
	}

	public String getJid() {
		return jid;
	}

	public String getDisplayName() {
		// A null or empty name falls back to the JID, so a contact without a nickname shows its
		// JID.
		return name == null || name.length() == 0 ? jid : name;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusText() {
		return statusText;
	}

	public boolean isNotifiable() {
		return notifiable;
	}

	public boolean hidesStatus() {
		return hidesStatus;
	}

	public boolean isBot() {
		return bot;
	}

	public boolean isPending() {
		return pending;
	}

	public boolean hasUnreadChat() {
		// The chat manager keys unread messages by object identity, so only this very instance
		// reports unread.
		return Strings.getContactGroup().hasUnread(this);
	}

	/**
	 * Null until createLayout runs; each call to createLayout replaces the layout with a new one.
	 */
	public RowLayout getLayout() {
		return layout;
	}

	public void createLayout() {
		layout = new RowLayout();
	}
}
