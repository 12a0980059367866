/*
 * Supplies SDRs on demand; the repository re-reads them on each count or lookup.
 */
package info.melrelor.recs3.ipmi.sdr;

import java.util.List;

public interface ISdrProvider {
	
	public List<ISdr> getSdrs();

}
