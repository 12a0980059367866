/*
 * Serves the cluster model held by TORMasterAccessSingleton over HTTP as XML, and forwards control
 * requests to RCUs, fans and nodes. The class keeps no state of its own except a logger, so each
 * request reads the live cluster again through the singleton chain. Single items are found by
 * splitting an underscore-separated id: the first two parts rebuild the RCU key, and the later
 * numeric parts index a backplane, baseboard or node. Control endpoints first check the
 * disableControl setting and the caller's role, then resolve the target, run the action and return
 * the same model object. Fan endpoints also reject out-of-range speeds with a plain-text 400.
 */
package info.melrelor.recs3.tor_master.rest;

import info.melrelor.recs3.RECSMaster;
import info.melrelor.recs3.model.Backplane;
import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Fan;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.mutable.MutableBackplane;
import info.melrelor.recs3.model.mutable.MutableBaseboard;
import info.melrelor.recs3.model.mutable.MutableFan;
import info.melrelor.recs3.model.mutable.MutableNode;
import info.melrelor.recs3.model.mutable.MutableRCU;
import info.melrelor.recs3.tor_master.UnsupportedNodeException;
import info.melrelor.recs3.tor_master.rest.components.BackplaneVector;
import info.melrelor.recs3.tor_master.rest.components.BaseBoardVector;
import info.melrelor.recs3.tor_master.rest.components.FanVector;
import info.melrelor.recs3.tor_master.rest.components.NodeVector;
import info.melrelor.recs3.tor_master.rest.components.Rack;
import info.melrelor.recs3.tor_master.rest.components.RackVector;
import info.melrelor.recs3.tor_master.rest.components.RcuVector;
import info.melrelor.recs3.tor_master.webinterface.TORMasterAccessSingleton;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.utils.Config;

import javax.naming.CommunicationException;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * REST resource at the root path. It serves XML views of the cluster held by
 * TORMasterAccessSingleton and accepts control requests on RCUs and nodes. Lookups that find
 * nothing return null instead of throwing.
 */
@Path("/")
public class RECSService {

	/**
	 * LogManager.getLogger() with no argument names the logger after the calling class. Only the
	 * backplane and baseboard lookups write to it, at info level.
	 */
	private static final Logger mLog = LogManager.getLogger();

	/**
	 * Returns true only when Integer.parseInt accepts the whole string. This means "-1" and "+3"
	 * count as indexes, while "", "1.5" and values beyond the int range do not. Callers test each
	 * part here before parsing it again, so their later Integer.parseInt calls cannot throw.
	 */
	private static boolean isIndex(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	@GET
	@Path("/rack")
	@Produces(MediaType.TEXT_XML)
	public RackVector getRacks() {
		// Each request reads the current cluster state, so the response reflects the latest model.
		return new RackVector(TORMasterAccessSingleton.getInstance().getTORMaster().getCluster().getRCUs());
	}
	
	/**
	 * This passes the same RCU collection as getRacks and differs only in the XML wrapper type.
	 */
	@GET
	@Path("/rcu")
	@Produces(MediaType.TEXT_XML)
	public RcuVector getRCUs() {
		return new RcuVector(TORMasterAccessSingleton.getInstance().getTORMaster().getCluster().getRCUs());
	}
	
	/**
	 * Each cluster-wide list hands the cluster getter's result straight to its wrapper. The
	 * per-RCU lists further down wrap map values instead.
	 */
	@GET
	@Path("/backplane")
	@Produces(MediaType.TEXT_XML)
	public BackplaneVector getBackplanes() {
		return new BackplaneVector(TORMasterAccessSingleton.getInstance().getTORMaster().getCluster().getBackplanes());
	}
	
	@GET
	@Path("/baseboard")
	@Produces(MediaType.TEXT_XML)
	public BaseBoardVector getBaseBoards() {
		return new BaseBoardVector(TORMasterAccessSingleton.getInstance().getTORMaster().getCluster().getBaseboards());
	}
	
	@GET
	@Path("/node")
	@Produces(MediaType.TEXT_XML)
	public NodeVector getNodes() {
		return new NodeVector(TORMasterAccessSingleton.getInstance().getTORMaster().getCluster().getNodes());
	}
	
	@GET
	@Path("/fan")
	@Produces(MediaType.TEXT_XML)
	public FanVector getFans() {
		return new FanVector(TORMasterAccessSingleton.getInstance().getTORMaster().getCluster().getFans());
	}
	
	@GET
	@Path("/rack/{rack}")
	@Produces(MediaType.TEXT_XML)
	public Rack getRack(@PathParam("rack") String rackId) {
		// rackId is never read. Any request, such as /rack/foo or /rack/RCK_1, returns one Rack
		// with a fixed id and name that holds every RCU of the cluster.
		return new Rack("RCK_1","Default rack",TORMasterAccessSingleton.getInstance().getTORMaster().getCluster().getRCUs());
	}

	
	@GET
	@Path("/rcu/{rcu}")
	@Produces(MediaType.TEXT_XML)
	public MutableRCU getRCU(@PathParam("rcu") String rcuId) {
		// The whole path segment is used as the RCU key, without splitting. Elsewhere the key is
		// rebuilt from the first two id parts, so for example "a_b" here matches the RCU that
		// "a_b_c_2" points into.
		RCU rcu =  TORMasterAccessSingleton.getInstance().getTORMaster().getCluster().getRCU(rcuId);
		if (rcu == null)
			return null;
		// The cast assumes the cluster holds MutableRCU objects. Any other RCU implementation
		// raises ClassCastException. A null passes through the cast unchanged.
		return (MutableRCU) rcu;
	}

	@GET
	@Path("/backplane/{backplane}")
	@Produces(MediaType.TEXT_XML)
	public MutableBackplane getBackplane(@PathParam("backplane") String backplaneId) {
		// The same four-part layout as baseboard ids applies here, with part 3 as the backplane
		// index. String.split drops trailing empty strings, so "a_b_c_" gives three parts and
		// returns null.
		String [] parts = backplaneId.split("_");
		if (parts.length != 4 || !isIndex(parts[3]))
			return null;
		// parts[2] is never read. For example, "a_b_c_2" gives RCU key "a_b" and backplane index
		// 2, and "a_b_z_2" resolves to the same backplane.
		RCU rcu =  TORMasterAccessSingleton.getInstance().getTORMaster().getCluster().getRCU(parts[0]+"_"+parts[1]);
		if (rcu == null)
			return null;
		Backplane bp = rcu.getBackplane(Integer.parseInt(parts[3]));
		// The isInfoEnabled guard skips building the message when info logging is off. The null
		// backplane is still returned.
		if (bp == null && mLog.isInfoEnabled()) {
			mLog.info("No Backplane with name "+backplaneId);
		}
		// A null backplane casts to null and goes back as the response. A non-null Backplane that
		// is not a MutableBackplane would throw ClassCastException.
		return (MutableBackplane) bp;
	}

	@GET
	@Path("/baseboard/{baseboard}")
	@Produces(MediaType.TEXT_XML)
	public MutableBaseboard getBaseBoard(@PathParam("baseboard") String baseBoardId) {
		// Baseboard ids follow the four-part layout that getBackplane checks. For example,
		// "r_1_x_0" looks up RCU "r_1" and then its baseboard 0, and part 2 is ignored.
		String [] parts = baseBoardId.split("_");
		if (parts.length != 4 || !isIndex(parts[3]))
			return null;
		RCU rcu =  TORMasterAccessSingleton.getInstance().getTORMaster().getCluster().getRCU(parts[0]+"_"+parts[1]);
		if (rcu == null)
			return null;
		// A negative index such as in "r_1_x_-1" passes isIndex, so what happens then depends on
		// rcu.getBaseboard.
		Baseboard bb = rcu.getBaseboard(Integer.parseInt(parts[3]));
		if (bb == null && mLog.isInfoEnabled()) {
			mLog.info("No BaseBoard with name "+baseBoardId);
		}
		return (MutableBaseboard) bb;
	}

	@GET
	@Path("/node/{node}")
	@Produces(MediaType.TEXT_XML)
	public MutableNode getNode(@PathParam("node") String nodeId) {
		// Node ids need five parts, with the last two numeric. For example, "r_1_x_2_3" gives RCU
		// "r_1", baseboard 2 and node 3. Four parts, or a non-numeric index, return null before
		// any lookup.
		String [] parts = nodeId.split("_");
		if (parts.length != 5 || !isIndex(parts[3]) || !isIndex(parts[4]))
			return null;
		RCU rcu =  TORMasterAccessSingleton.getInstance().getTORMaster().getCluster().getRCU(parts[0]+"_"+parts[1]);
		if (rcu == null)
			return null;
		Baseboard bb = rcu.getBaseboard(Integer.parseInt(parts[3]));
		if (bb == null)
			return null;
		// bb.getNode may return null, and that null is passed straight through as the result.
		return (MutableNode) bb.getNode(Integer.parseInt(parts[4]));
	}

	@POST
	@Path("/node/{node}/manage/power_on")
	@Produces(MediaType.TEXT_XML)
	public
	MutableNode startNode(@PathParam("node") String nodeId, @Context SecurityContext sc) throws IllegalStateException, UnsupportedNodeException, CommunicationException {
		// The checks run in a fixed order: the disableControl setting, then the caller's role,
		// then each lookup. Any failure returns null, which JAX-RS sends as an empty response, and
		// the node is left untouched.
		if  (Config.getPropertyBool("disableControl",false))
			return null;
		// Callers with either the Admin or the User role may control nodes.
		if (!sc.isUserInRole(TORMasterWebinterface.UserRole.Admin.toString()) &&
				!sc.isUserInRole(TORMasterWebinterface.UserRole.User.toString()))
			return null;
		// From here on, resolution is the same as in getNode. The difference is that a missing
		// node stops the method before any action is sent.
		String [] parts = nodeId.split("_");
		if (parts.length != 5 || !isIndex(parts[3]) || !isIndex(parts[4]))
			return null;
		RCU rcu =  TORMasterAccessSingleton.getInstance().getTORMaster().getCluster().getRCU(parts[0]+"_"+parts[1]);
		if (rcu == null)
			return null;
		Baseboard bb = rcu.getBaseboard(Integer.parseInt(parts[3]));
		if (bb == null)
			return null;
		Node n = bb.getNode(Integer.parseInt(parts[4]));
		if (n == null)
			return null;
		// Only IllegalStateException is caught, and it is dropped, so the node is returned as if
		// the start had succeeded. UnsupportedNodeException and CommunicationException are not
		// caught and leave the method through its throws clause.
		try {
			// startNode goes through the TOR master with the RCU, while the other actions call the
			// Node directly.
			TORMasterAccessSingleton.getInstance().getTORMaster().startNode(rcu, n);
		} catch (IllegalStateException e) {
		}
		// This is the same Node object that the action was sent to, so the XML shows its state
		// right after the call.
		return (MutableNode) n;
	}

	@POST
	@Path("/node/{node}/manage/power_button")
	@Produces(MediaType.TEXT_XML)
	public
	MutableNode powerbuttonNode(@PathParam("node") String nodeId, @Context SecurityContext sc) throws IllegalStateException, UnsupportedNodeException, CommunicationException {
		if  (Config.getPropertyBool("disableControl",false))
			return null;
		if (!sc.isUserInRole(TORMasterWebinterface.UserRole.Admin.toString()) &&
				!sc.isUserInRole(TORMasterWebinterface.UserRole.User.toString()))
			return null;
		String [] parts = nodeId.split("_");
		if (parts.length != 5 || !isIndex(parts[3]) || !isIndex(parts[4]))
			return null;
		RCU rcu =  TORMasterAccessSingleton.getInstance().getTORMaster().getCluster().getRCU(parts[0]+"_"+parts[1]);
		if (rcu == null)
			return null;
		Baseboard bb = rcu.getBaseboard(Integer.parseInt(parts[3]));
		if (bb == null)
			return null;
		Node n = bb.getNode(Integer.parseInt(parts[4]));
		if (n == null)
			return null;
		// Nothing here is caught, so any exception from powerButton leaves the method. The
		// declared checked exceptions reach the JAX-RS runtime.
		n.powerButton();
		return (MutableNode) n;
	}

	@POST
	@Path("/node/{node}/manage/power_off")
	@Produces(MediaType.TEXT_XML)
	public
	MutableNode stopNode(@PathParam("node") String nodeId, @Context SecurityContext sc) {
		if  (Config.getPropertyBool("disableControl",false))
			return null;
		if (!sc.isUserInRole(TORMasterWebinterface.UserRole.Admin.toString()) &&
				!sc.isUserInRole(TORMasterWebinterface.UserRole.User.toString()))
			return null;
		String [] parts = nodeId.split("_");
		if (parts.length != 5 || !isIndex(parts[3]) || !isIndex(parts[4]))
			return null;
		RCU rcu =  TORMasterAccessSingleton.getInstance().getTORMaster().getCluster().getRCU(parts[0]+"_"+parts[1]);
		if (rcu == null)
			return null;
		Baseboard bb = rcu.getBaseboard(Integer.parseInt(parts[3]));
		if (bb == null)
			return null;
		Node n = bb.getNode(Integer.parseInt(parts[4]));
		if (n == null)
			return null;
		// This method declares no checked exceptions, so powerHardOff can only fail with unchecked
		// ones. These are not caught either.
		n.powerHardOff();
		return (MutableNode) n;
	}

	@POST
	@Path("/node/{node}/manage/reset")
	@Produces(MediaType.TEXT_XML)
	public MutableNode resetNode(@PathParam("node") String nodeId, @Context SecurityContext sc) {
		if  (Config.getPropertyBool("disableControl",false))
			return null;
		if (!sc.isUserInRole(TORMasterWebinterface.UserRole.Admin.toString()) &&
				!sc.isUserInRole(TORMasterWebinterface.UserRole.User.toString()))
			return null;
		String [] parts = nodeId.split("_");
		if (parts.length != 5 || !isIndex(parts[3]) || !isIndex(parts[4]))
			return null;
		RCU rcu =  TORMasterAccessSingleton.getInstance().getTORMaster().getCluster().getRCU(parts[0]+"_"+parts[1]);
		if (rcu == null)
			return null;
		Baseboard bb = rcu.getBaseboard(Integer.parseInt(parts[3]));
		if (bb == null)
			return null;
		Node n = bb.getNode(Integer.parseInt(parts[4]));
		if (n == null)
			return null;
		// The same gate and lookup chain as the other node actions apply. Only the call on the
		// resolved node differs.
		n.reset();
		return (MutableNode) n;
	}
	
	@POST
	@Path("/node/{node}/manage/sleep")
	@Produces(MediaType.TEXT_XML)
	public MutableNode sleepNode(@PathParam("node") String nodeId, @Context SecurityContext sc) {
		if  (Config.getPropertyBool("disableControl",false))
			return null;
		if (!sc.isUserInRole(TORMasterWebinterface.UserRole.Admin.toString()) &&
				!sc.isUserInRole(TORMasterWebinterface.UserRole.User.toString()))
			return null;
		String [] parts = nodeId.split("_");
		if (parts.length != 5 || !isIndex(parts[3]) || !isIndex(parts[4]))
			return null;
		RCU rcu =  TORMasterAccessSingleton.getInstance().getTORMaster().getCluster().getRCU(parts[0]+"_"+parts[1]);
		if (rcu == null)
			return null;
		Baseboard bb = rcu.getBaseboard(Integer.parseInt(parts[3]));
		if (bb == null)
			return null;
		Node n = bb.getNode(Integer.parseInt(parts[4]));
		if (n == null)
			return null;
		// As with reset, sleep is called only after all four lookups have found something. Any
		// null in the chain returns null and the node is not touched.
		n.sleep();
		return (MutableNode) n;
	}
	
	/**
	 * This action and set_bootsource are mapped to PUT, while the power and reset actions use
	 * POST.
	 */
	@PUT
	@Path("/node/{node}/manage/select_kvm")
	@Produces(MediaType.TEXT_XML)
	public MutableNode selectKVMNode(@PathParam("node") String nodeId, @Context SecurityContext sc) {
		if  (Config.getPropertyBool("disableControl",false))
			return null;
		if (!sc.isUserInRole(TORMasterWebinterface.UserRole.Admin.toString()) &&
				!sc.isUserInRole(TORMasterWebinterface.UserRole.User.toString()))
			return null;
		String [] parts = nodeId.split("_");
		if (parts.length != 5 || !isIndex(parts[3]) || !isIndex(parts[4]))
			return null;
		RCU rcu =  TORMasterAccessSingleton.getInstance().getTORMaster().getCluster().getRCU(parts[0]+"_"+parts[1]);
		if (rcu == null)
			return null;
		Baseboard bb = rcu.getBaseboard(Integer.parseInt(parts[3]));
		if (bb == null)
			return null;
		Node n = bb.getNode(Integer.parseInt(parts[4]));
		if (n == null)
			return null;
		n.selectKVM();
		return (MutableNode) n;
	}
	
	/**
	 * The source form field is converted to Node.BootSource by JAX-RS. A request without
	 * "persistent" binds to false, because the parameter is a primitive boolean.
	 */
	@PUT
	@Path("/node/{node}/manage/set_bootsource")
	@Produces(MediaType.TEXT_XML)
	public MutableNode setBootSource(@PathParam("node") String nodeId, @FormParam("source") Node.BootSource source, @FormParam("persistent") boolean persistent, @Context SecurityContext sc) {
		if  (Config.getPropertyBool("disableControl",false))
			return null;
		if (!sc.isUserInRole(TORMasterWebinterface.UserRole.Admin.toString()) &&
				!sc.isUserInRole(TORMasterWebinterface.UserRole.User.toString()))
			return null;
		String [] parts = nodeId.split("_");
		if (parts.length != 5 || !isIndex(parts[3]) || !isIndex(parts[4]))
			return null;
		RCU rcu =  TORMasterAccessSingleton.getInstance().getTORMaster().getCluster().getRCU(parts[0]+"_"+parts[1]);
		if (rcu == null)
			return null;
		Baseboard bb = rcu.getBaseboard(Integer.parseInt(parts[3]));
		if (bb == null)
			return null;
		Node n = bb.getNode(Integer.parseInt(parts[4]));
		if (n == null)
			return null;
		// Both form values are passed on unchanged. A request with no "source" field reaches
		// setBootSource with a null source, because no check is made here.
		n.setBootSource(source,persistent);
		return (MutableNode) n;
	}
	
	@PUT
	@Path("/rcu/{rcu}/manage/set_fans")
	@Produces(MediaType.TEXT_XML)
	public MutableRCU setFans(@PathParam("rcu") String rcuId, @FormParam("percent") int percent , @Context SecurityContext sc) {
		// When disableControl is true, every control endpoint returns null before the role check.
		// Fan changes are then refused in the same way as node actions.
		if  (Config.getPropertyBool("disableControl",false))
			return null;
		// Fan speed is Admin-only, unlike node control, which also allows User.
		if (!sc.isUserInRole(TORMasterWebinterface.UserRole.Admin.toString()) )
			return null;
		RCU rcu =  TORMasterAccessSingleton.getInstance().getTORMaster().getCluster().getRCU(rcuId);
		if (rcu == null)
			return null;
		// The accepted range is from minimumFanSpeed (default 30) to 100 inclusive. With the
		// default, 29 is rejected and 30 is accepted. A request without "percent" binds to 0 and
		// is rejected here. The check comes after the RCU lookup, so an unknown RCU yields null
		// rather than 400.
		if (percent < 0 || percent < Config.getPropertyInt("minimumFanSpeed", 30) || percent > 100) {
			String err = "Parameter 'percent' not in valid range! Allowed: "+Config.getPropertyInt("minimumFanSpeed", 30)+" to 100, was: "+Integer.toString(percent);
		  	throw new WebApplicationException(
		  		Response.status(Response.Status.BAD_REQUEST)
		  		         .entity(err)
		  		         .type(MediaType.TEXT_PLAIN)
		  		         .build()
		  		);
		}
		// This applies one speed to the RCU as a whole, through the RCU. setFan below changes a
		// single Fan object.
		rcu.setOverallFanSpeed(percent);
		return (MutableRCU) rcu;
	}
	
	@PUT
	@Path("/rcu/{rcu}/fan/{fan}")
	@Produces(MediaType.TEXT_XML)
	public MutableFan setFan(@PathParam("rcu") String rcuId, @PathParam("fan") String fanPosition, @FormParam("percent") int percent , @Context SecurityContext sc) {
		if  (Config.getPropertyBool("disableControl",false))
			return null;
		if (!sc.isUserInRole(TORMasterWebinterface.UserRole.Admin.toString()) )
			return null;
		RCU rcu =  TORMasterAccessSingleton.getInstance().getTORMaster().getCluster().getRCU(rcuId);
		if (rcu == null)
			return null;
		// Checks run in a fixed order: an unparseable position comes first, then a position this
		// RCU lacks, then the speed range. Each check has its own 400 message.
		Fan.FanPosition pos = Fan.FanPosition.fromString(fanPosition);
		if (pos == null) {
			String err = "Invalid fan position";
			throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST)
			        .entity(err)
			        .type(MediaType.TEXT_PLAIN)
			        .build()
			);
		}
		// getFans() is keyed by FanPosition.
		Fan fan = rcu.getFans().get(pos);
		if (fan == null) {
			String err = "Fan position does not exist for this RCU";
			throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST)
			        .entity(err)
			        .type(MediaType.TEXT_PLAIN)
			        .build()
			);
		}
			
		// This uses the same range rule as setFans: from minimumFanSpeed (default 30) to 100. A
		// missing "percent" binds to 0 and fails.
		if (percent < 0 || percent < Config.getPropertyInt("minimumFanSpeed", 30) || percent > 100) {
			String err = "Parameter 'percent' not in valid range! Allowed: "+Config.getPropertyInt("minimumFanSpeed", 30)+" to 100, was: "+Integer.toString(percent);
		  	throw new WebApplicationException(
		  		Response.status(Response.Status.BAD_REQUEST)
		  		         .entity(err)
		  		         .type(MediaType.TEXT_PLAIN)
		  		         .build()
		  		);
		}
		// The speed is set only on the Fan found at this position. Other fans of the RCU keep
		// their speeds.
		fan.setSpeed(percent);
		return (MutableFan)fan;
	}
	
	@GET
	@Path("/rack/{rack}/rcu")
	@Produces(MediaType.TEXT_XML)
	public RcuVector getRackRCUs(@PathParam("rack") String rackId) {
		// rackId is ignored here as well. The result is identical to GET /rcu, listing every RCU
		// in the cluster.
		return new RcuVector(TORMasterAccessSingleton.getInstance().getTORMaster().getCluster().getRCUs());
	}
	
	@GET
	@Path("/rcu/{rcu}/backplane")
	@Produces(MediaType.TEXT_XML)
	public BackplaneVector getRCUBackplaneVector(@PathParam("rcu") String rcuId) {
		RCU r = TORMasterAccessSingleton.getInstance().getTORMaster().getCluster().getRCU(rcuId);
		if (r == null) 
			return null;
		// The backplane, baseboard and fan collections are maps, so only their values are wrapped.
		// getNodes() is passed as it is.
		return new BackplaneVector(r.getBackplanes().values());
	}
	
	@GET
	@Path("/rcu/{rcu}/node")
	@Produces(MediaType.TEXT_XML)
	public NodeVector getRCUNodeVector(@PathParam("rcu") String rcuId) {
		// As in the other per-RCU lists, the path segment is the full RCU key. An unknown key
		// gives null rather than an empty vector.
		RCU r = TORMasterAccessSingleton.getInstance().getTORMaster().getCluster().getRCU(rcuId);
		if (r == null) 
			return null;
		return new NodeVector(r.getNodes());
	}
	
	@GET
	@Path("/rcu/{rcu}/baseboard")
	@Produces(MediaType.TEXT_XML)
	public BaseBoardVector getRCUBaseBoards(@PathParam("rcu") String rcuId) {
		RCU r = TORMasterAccessSingleton.getInstance().getTORMaster().getCluster().getRCU(rcuId);
		if (r == null) 
			return null;
		// Baseboards are taken from the RCU's map values, so their order in the XML follows that
		// map's iteration order.
		return new BaseBoardVector(r.getBaseboards().values());
	}
	
	@GET
	@Path("/rcu/{rcu}/fan")
	@Produces(MediaType.TEXT_XML)
	public FanVector getRCUFanVector(@PathParam("rcu") String rcuId) {
		RCU r = TORMasterAccessSingleton.getInstance().getTORMaster().getCluster().getRCU(rcuId);
		if (r == null) 
			return null;
		return new FanVector(r.getFans().values());
	}
 
	@GET
	@Path("/baseboard/{baseboard}/node")
	@Produces(MediaType.TEXT_XML)
	public NodeVector getBaseBordNodes(@PathParam("baseboard") String baseBoardId) {
		String [] parts = baseBoardId.split("_");
		if (parts.length != 4 || !isIndex(parts[3]))
			return null;
		RCU rcu =  TORMasterAccessSingleton.getInstance().getTORMaster().getCluster().getRCU(parts[0]+"_"+parts[1]);
		if (rcu == null)
			return null;
		// A negative or unknown baseboard index yields null from getBaseboard and so ends the
		// request here.
		Baseboard bb = rcu.getBaseboard(Integer.parseInt(parts[3]));
		if (bb == null)
			return null;
		// This uses the same four-part id rule as getBaseBoard and returns the nodes of that one
		// baseboard.
		return new NodeVector(bb.getNodes().values());
	}
	
	
	/**
	 * Unlike the other endpoints, this one declares application/xml and builds a 200 Response
	 * itself. The XML comes from XStream, not from the JAX-RS entity providers.
	 */
	@GET
	@Path("/debugData")
	@Produces("application/xml")
	public Response getMonitoring() {
		// A new XStream is built per request. The whole cluster object graph is serialised without
		// the vector wrappers used elsewhere.
		return Response.ok(RECSMaster.getNewXStream().toXML(TORMasterAccessSingleton.getInstance().getTORMaster().getCluster())).build();
	}

}
