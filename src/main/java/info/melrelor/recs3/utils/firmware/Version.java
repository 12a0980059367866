/*
 * Immutable major.minor.revision version that can be stored in and loaded from Properties under
 * the keys prefix+"Major", prefix+"Minor" and prefix+"Revision". Two versions are equal when all
 * three numbers are equal.
 */
package info.melrelor.recs3.utils.firmware;

import java.util.Properties;

import org.apache.commons.cli.MissingArgumentException;

public final class Version {

	private final int major;
	private final int minor;
	private final int revision;

	public Version(int major, int minor, int revision) {
		this.major = major;
		this.minor = minor;
		this.revision = revision;
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof Version)) return false;
		return ((Version)obj).major == major && ((Version)obj).minor == minor && ((Version)obj).revision == revision;
	}
	
	@Override
	public int hashCode() {
		// Example: 1.2.3 hashes to 10203. Values of 100 or more can make different versions share
		// a hash, and equals still tells them apart.
		return major * 10000 + minor * 100 + revision;
	}
	
	@Override
	public String toString() {
		return major + "." + minor + "." + revision;
	}
	
	public static Version fromPropertyFile(Properties data) throws MissingArgumentException {
		return fromPropertyFile(data, "");
	}
	
	/**
	 * Each of the three keys must be present, or a MissingArgumentException names the missing key.
	 * A value that is not a number throws NumberFormatException from parseInt. For example, the
	 * prefix "Fw" reads "FwMajor".
	 */
	public static Version fromPropertyFile(Properties data, String prefix) throws MissingArgumentException {
		
		String temp;
		//Try to read version data
		temp = data.getProperty(prefix + "Major");
		if(temp == null) throw new MissingArgumentException("Could not read value for " + prefix + "Major");
		int major = Integer.parseInt(temp);
		
		temp = data.getProperty(prefix + "Minor");
		if(temp == null) throw new MissingArgumentException("Could not read value for " + prefix + "Minor");
		int minor = Integer.parseInt(temp);
		
		temp = data.getProperty(prefix + "Revision");
		if(temp == null) throw new MissingArgumentException("Could not read value for " + prefix + "Revision");
		int revision = Integer.parseInt(temp);
		
		return new Version(major, minor, revision);
	}
	
	public void toPropertyFile(Properties data) {
		toPropertyFile(data, "");
	}
	
	/**
	 * Overwrites any existing values for the three keys, so reading back with the same prefix
	 * gives an equal Version.
	 */
	public void toPropertyFile(Properties data, String prefix) {
		data.setProperty(prefix + "Major", Integer.toString(major));
		data.setProperty(prefix + "Minor", Integer.toString(minor));
		data.setProperty(prefix + "Revision", Integer.toString(revision));
	}
}
