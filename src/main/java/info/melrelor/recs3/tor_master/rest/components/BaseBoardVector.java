/*
 * Wraps baseboards for JAXB as a baseboardList root element whose entries are written as baseBoard
 * children, read straight from the private field because of FIELD access.
 */
package info.melrelor.recs3.tor_master.rest.components;

import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.mutable.MutableBaseboard;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "baseboardList")
@XmlAccessorType(XmlAccessType.FIELD)
public class BaseBoardVector {
	/**
	 * JAXB needs this no-argument constructor to create an instance when unmarshalling.
	 */
	public BaseBoardVector() {
	}
	
	public BaseBoardVector(Collection<Baseboard> baseBoards) {
		Baseboard bb;
		for (Iterator<Baseboard> iterator = baseBoards.iterator(); iterator.hasNext();) {
			bb = iterator.next();
			this.baseBoards.add((MutableBaseboard) bb);
		}
	}
	
	@XmlElement(name = "baseBoard")
	private final Vector<MutableBaseboard> baseBoards = new Vector<MutableBaseboard>();
}
