/*
 * A contact-like record with a first name, a second name, and alias and id arrays. getDisplayName
 * builds the name used both for case-insensitive matching and for sorting in SortedItemList. The
 * one-alias constructor wraps its values into one-element arrays so both shapes read the same.
 */
package unnamed;

public class NameEntry {

	private String[] aliases;
	private int[] ids;

	public String[] getAliases() {
		return aliases;
	}

	private String name;

	private String secondName;

    public int flags;

	/**
	 * Keeps the caller's arrays themselves, so later changes to them show through this entry.
	 */
	public NameEntry(final String name, final String secondName,
			final String[] aliases, final int[] ids) {
		this.name = name;
		this.secondName = secondName;
		this.aliases = aliases;
		this.ids = ids;
	}

	public NameEntry(final String name, final String secondName,
			final String alias, final int id) {
		this.name = name;
		this.secondName = secondName;
		this.aliases = new String[1];
		this.aliases[0] = alias;
		this.ids = new int[1];
		this.ids[0] = id;
	}

	/*
	 * compares the display names, ignoring case
	 */
	public boolean matches(final NameEntry val) {
		// Two entries match when their lowercased display names are equal, e.g. "ann Lee" and "Ann
		// lee".
		return (getDisplayName().toLowerCase().equals(val.getDisplayName()
				.toLowerCase()));
	}

	public String getSecondName() {
		return secondName;
	}

	public String getFirstName() {
		return name;
	}

	public int[] getIds() {
		return ids;
	}

	/*
	 * both names separated by a space, or whichever one is set
	 */
	public String getDisplayName() {
		// Examples: ("Ann", "") gives "Ann"; ("", "Lee") gives "Lee"; ("Ann", "Lee") gives "Ann
		// Lee".
		if (secondName == null || secondName.length() == 0) {
			return name;
		} else if (name == null || name.length() == 0) {
			return secondName;
		} else {
			return name + " " + secondName;
		}
	}

	public String toString() {
		final StringBuffer sb = new StringBuffer();
		sb.append(getDisplayName());
		// Appends each alias after the display name, separated by single spaces.
		if (aliases != null && aliases.length > 0) {
			for (int i = 0; i < aliases.length; i++) {
				sb.append(" ");
				sb.append(aliases[i]);
			}

		}
		return sb.toString();
	}
}
