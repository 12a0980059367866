package info.melrelor.recs3.ipmi.commands;

import static org.junit.Assert.assertEquals;

import info.melrelor.recs3.ipmi.EventLogSubdevice;
import info.melrelor.recs3.ipmi.protocol.IpmiRequest;
import info.melrelor.recs3.ipmi.sdr.SdrRepositorySubdevice;

import org.junit.Test;

/**
 * Get SDR and Get SEL Entry (ipmitool sdr get, sel get) from the BMC's repository and event log.
 */
public class GetRecordCommandsTest {

	@Test
	public void recordThatIsNotThereAnswersNotPresent() {
		// netFn 0x0A, cmd 0x23 (Get SDR) or 0x43 (Get SEL Entry): no reservation, record 0x0050, offset 0, read all
		IpmiRequest getSdr = IpmiRequest.parse(new byte[] { 0x20, 0x28, (byte) 0xB8, (byte) 0x81, 0x04, 0x23, 0x00, 0x00, 0x50, 0x00, 0x00, (byte) 0xFF, 0x09 }, 0);
		IpmiRequest getSelEntry = IpmiRequest.parse(new byte[] { 0x20, 0x28, (byte) 0xB8, (byte) 0x81, 0x04, 0x43, 0x00, 0x00, 0x50, 0x00, 0x00, (byte) 0xFF, (byte) 0xE9 }, 0);

		assertEquals(0xCB, new GetSdrCommand(new SdrRepositorySubdevice(), getSdr.getData()).execute(getSdr).getCompletionCode());
		assertEquals(0xCB, new GetSelEntryCommand(new EventLogSubdevice(), getSelEntry.getData()).execute(getSelEntry).getCompletionCode());
	}
}
