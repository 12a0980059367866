/*
 * Builds the rackList JAXB root element by placing every given RCU into a single Rack built from
 * the fixed strings RCK_1 and Default rack.
 */
package info.melrelor.recs3.tor_master.rest.components;

import info.melrelor.recs3.model.RCU;

import java.util.List;
import java.util.Vector;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "rackList")
@XmlAccessorType(XmlAccessType.FIELD)
public class RackVector {
	
	@XmlElement(name = "rack")
	private Vector<Rack> racks = new Vector<Rack>();
	
	public RackVector() {
	}
	
	public RackVector(List<RCU> RCUs) {
		this();
		racks.add(new Rack("RCK_1", "Default rack", RCUs));
	}
	
	/**
	 * Returns the field itself, so callers that add to it change what is marshalled.
	 */
	public Vector<Rack> getRacks() {
		return racks;
	}
}
