/*
 * Wraps a collection of backplanes so JAXB can marshal it as a backplaneList root element, with
 * one backplane child per entry in the order the input collection iterates.
 */
package info.melrelor.recs3.tor_master.rest.components;

import info.melrelor.recs3.model.Backplane;
import info.melrelor.recs3.model.mutable.MutableBackplane;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "backplaneList")
@XmlAccessorType(XmlAccessType.FIELD)
public class BackplaneVector {
	
	public BackplaneVector() {
	}
	
	/**
	 * Each element must be a MutableBackplane or the cast throws ClassCastException; a null
	 * collection throws NullPointerException.
	 */
	public BackplaneVector(Collection<Backplane> backplanes) {
		Backplane bp;
		for (Iterator<Backplane> iterator = backplanes.iterator(); iterator.hasNext();) {
			bp = iterator.next();
			this.backplanes.add((MutableBackplane) bp);
		}
	}
	
	@XmlElement(name = "backplane")
	private final Vector<MutableBackplane> backplanes = new Vector<MutableBackplane>();
}
