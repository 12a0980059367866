package info.melrelor.recs3.tor_master.rest.components;

import info.melrelor.recs3.model.RCU;

import java.util.List;
import java.util.Vector;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A rack of RCUs, written as a rack element with its id and name and one rcuId element per RCU.
 */
@XmlRootElement(name = "rack")
@XmlAccessorType(XmlAccessType.FIELD)
public class Rack {
	
	@XmlAttribute(name = "id")
	private String id;
	
	@XmlAttribute(name = "name")
	private String name;
	
	@XmlElement(name = "rcuId")
	private final Vector<String> rcuIds = new Vector<String>();
	
	/**
	 * Empty rack, needed by JAXB.
	 */
	public Rack() {
	}
	
	/**
	 * @param id rack id, e.g. RCK_1
	 * @param name name shown for the rack
	 * @param rcus the RCUs in this rack
	 */
	public Rack(String id, String name, List<RCU> rcus) {
		this.id = id;
		this.name = name;
		for (RCU r : rcus) {
			rcuIds.add(r.getID());
		}
	}
}
