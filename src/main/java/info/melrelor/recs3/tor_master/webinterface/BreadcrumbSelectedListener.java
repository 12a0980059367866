/*
 * Callback that receives a selected breadcrumb, typed only as Object.
 */
package info.melrelor.recs3.tor_master.webinterface;

public interface BreadcrumbSelectedListener {

	void breadcrumbSelected(Object breadcrumb);
	
}
