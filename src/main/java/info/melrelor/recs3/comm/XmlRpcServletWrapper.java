/*
 * An XML-RPC servlet that passes its configuration to the redstone XmlRpcServlet only on the first
 * init call, ignoring any later init calls.
 */
package info.melrelor.recs3.comm;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import redstone.xmlrpc.XmlRpcServlet;

public class XmlRpcServletWrapper extends XmlRpcServlet {

	private static final long serialVersionUID = -8446129189252114920L;
	
	private boolean mAlreadyInited;
	   
	public XmlRpcServletWrapper() {
		mAlreadyInited = false;
	}
	
	public void init(ServletConfig config) throws ServletException{
		if(mAlreadyInited) {
			return;
		}
		super.init(config);
		mAlreadyInited = true;
	}

}
