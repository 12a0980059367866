/*
 * Serializes nodes through JAXB as a nodeList root element holding node children; the field is
 * declared before the constructors but is initialized before either body runs, so both see an
 * empty vector.
 */
package info.melrelor.recs3.tor_master.rest.components;

import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.mutable.MutableNode;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "nodeList")
@XmlAccessorType(XmlAccessType.FIELD)
public class NodeVector {
	
	@XmlElement(name = "node")
	private final Vector<MutableNode> nodes = new Vector<MutableNode>();
	
	public NodeVector() {
	}
	
	public NodeVector(Collection<Node> nodes) {
		Node n;
		for (Iterator<Node> iterator = nodes.iterator(); iterator.hasNext();) {
			n = iterator.next();
			this.nodes.add((MutableNode) n);
		}
	}
	
}
