/*
 * Plain holder for one VLAN entry's settings as public fields, printed as labelled pairs by
 * toString.
 */
package info.melrelor.recs3.model;

public class VlanConfigBean {

	public String mac_learning;
	public String ports;
	public String tag;
	public int vlan;

	@Override
	public String toString() {
		return "mac_learning: " + mac_learning
				+ "   ports: " + ports
				+ "   tag: " + tag
				+ "   vlan: " + vlan;
	}
}
