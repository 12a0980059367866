/*
 * Mutable holder for one switch port's settings (PVID, ingress filtering, link flag, a VLAN ID and
 * its egress-filter flag), with a toString printing them as labelled pairs.
 */
package info.melrelor.recs3.model;

public class SwitchportConfigBean {

	public int PVID;
	public boolean ingres_filtering_enable;
	public boolean port_link;
	public int vid1;
	public boolean vid1_egress_filtering_enabled;
	
	@Override
	public String toString() {
		return "PVID: " + PVID + "   ingres_filtering_enable: "
				+ Boolean.toString(ingres_filtering_enable)
				+ "   port_link: " + Boolean.toString(port_link)
				+ "   vid1: " + vid1
				+ "    vid1_egress_filtering_enabled: " + Boolean.toString(vid1_egress_filtering_enabled);
	}
	
	
}
