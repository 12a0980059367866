/*
 * Calls RECSService.getRacks() directly on a registered DummyTORMaster and marshals the result
 * with JAXB. The XML must equal one default rack RCK_1 that lists the cluster's first RCU by its
 * id.
 */
package info.melrelor.recs3.tor_master.rest;

import static org.junit.Assert.assertEquals;

import info.melrelor.recs3.tor_master.DummyTORMaster;
import info.melrelor.recs3.tor_master.webinterface.TORMasterAccessSingleton;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.junit.Test;

/**
 * GET /REST/rack as Jersey writes it: the racks of the TOR master's cluster with their RCUs.
 */
public class RECSServiceTest {

	@Test
	public void rackListsItsRcus() throws Exception {
		DummyTORMaster tor = new DummyTORMaster();
		TORMasterAccessSingleton.createInstance(tor);
		String rcuId = tor.getCluster().getRCUs().get(0).getID();

		Object racks = new RECSService().getRacks();
		Marshaller m = JAXBContext.newInstance(racks.getClass()).createMarshaller();
		// Fragment mode omits the XML declaration, so the whole string can be compared.
		m.setProperty(Marshaller.JAXB_FRAGMENT, true);
		StringWriter xml = new StringWriter();
		m.marshal(racks, xml);

		assertEquals("<rackList><rack id=\"RCK_1\" name=\"Default rack\"><rcuId>" + rcuId + "</rcuId></rack></rackList>", xml.toString());
	}
}
