/*
 * Wraps RCUs for JAXB as an rcuList root element with one rcu child per element, keeping the
 * iteration order of the input collection.
 */
package info.melrelor.recs3.tor_master.rest.components;

import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.mutable.MutableRCU;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "rcuList")
@XmlAccessorType(XmlAccessType.FIELD)
public class RcuVector {
	public RcuVector() {
	}
	
	/**
	 * Every element must be a MutableRCU; the first one that is not aborts construction with
	 * ClassCastException.
	 */
	public RcuVector(Collection<RCU> rcus) {
		RCU r;
		for (Iterator<RCU> iterator = rcus.iterator(); iterator.hasNext();) {
			r = iterator.next();
			this.rcus.add((MutableRCU) r);
		}
	}
	
	@XmlElement(name = "rcu")
	private final Vector<MutableRCU> rcus = new Vector<MutableRCU>();
}
