/*
 * Presents a collection of fans to JAXB as a fanList root element with one fan child per element;
 * an empty collection yields an empty fanList.
 */
package info.melrelor.recs3.tor_master.rest.components;

import info.melrelor.recs3.model.Fan;
import info.melrelor.recs3.model.mutable.MutableFan;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "fanList")
@XmlAccessorType(XmlAccessType.FIELD)
public class FanVector {
	
	public FanVector() {
	}
	
	/**
	 * Only references are copied, so later changes to a fan show when marshalled; a non-MutableFan
	 * element fails the cast.
	 */
	public FanVector(Collection<Fan> fans) {
		Fan f;
		for (Iterator<Fan> iterator = fans.iterator(); iterator.hasNext();) {
			f = iterator.next();
			this.fans.add((MutableFan) f);
		}
	}
	
	@XmlElement(name = "fan")
	private final Vector<MutableFan> fans = new Vector<MutableFan>();
}
