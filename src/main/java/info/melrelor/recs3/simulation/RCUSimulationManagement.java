/*
 * Simulates an RCU management backend in memory, with no hardware attached. Every baseboard slot
 * has a NodeStatus entry in mNodes at index (baseboardAddress-1)*8+nodeAddress. The power commands
 * only flip flags on that entry; updateSensorValues then advances a per-node cycle counter and
 * derives the currents from it, and the temperature, fan and power getters compute their values
 * from those currents and from fan speed. getAvailableBaseboardAddresses writes the node types
 * that updateSensorValues reads to pick a current profile. Switch VLAN and sensor calls go to a
 * Marvell switch manager on DENEB and DURIN, and otherwise use VLAN lists kept in memory.
 */
package info.melrelor.recs3.simulation;

import info.melrelor.recs3.comm.ReceiveTimeoutException;
import info.melrelor.recs3.management.BackplaneInitData;
import info.melrelor.recs3.management.BaseboardInitData;
import info.melrelor.recs3.management.IRCUManagementInterface;
import info.melrelor.recs3.management.InvalidProtocolException;
import info.melrelor.recs3.management.daemon.AbstractDaemonManagement;
import info.melrelor.recs3.management.daemon.TCPDaemonManagement;
import info.melrelor.recs3.management.hardwareconfig.AbstractRcuHardwareConfiguration;
import info.melrelor.recs3.management.recs4.MarvellPresteraEthSwitchManagement;
import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.Switch;
import info.melrelor.recs3.utils.firmware.Version;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * RCU Simulation implementation for Management
 */
public class RCUSimulationManagement implements IRCUManagementInterface
{
	/**
	 * Base air temperature; getNodeTemperatures adds the heat from node currents on top of it.
	 */
	private static final double INTAKE_TEMP = 20.0; // simulated
	/**
	 * Multiplies the average current of a slot pair to get the temperature rise above the intake
	 * air.
	 */
	private static final double POWER_TO_TEMP_FACTOR = 6.0; // simulation
	/**
	 * When a graceful shutdown starts, the cycle counter is clamped to this value and then counted
	 * down once per update, so currents step down through the ramp tiers before the node turns
	 * off.
	 */
	private static final int SHUTDOWN_DELAY = 15; // simulation (in update cycles)
	
	/**
	 * Stride of mNodes per baseboard, whatever the real slot count of the baseboard.
	 */
	private static final int MAX_BASEBOARD_SLOTS = 8;
	
	/**
	 * Mutable per-slot record that the power commands and updateSensorValues share.
	 */
	private static class NodeStatus {
		public boolean isOn;
		/**
		 * Recomputed as nodeCurrent + PEGCurrent for every entry at the end of each
		 * updateSensorValues call.
		 */
		public double totalCurrent;
		public double nodeCurrent;
		public double PEGCurrent;
		/**
		 * Capped at 120 while running; the thresholds 20, 40 and 60 in updateSensorValues select
		 * the current tier.
		 */
		public int updateCycles; // ontime in update cycles
		/**
		 * Only slot 0 of a baseboard is read for temperatures, fan RPMs and infrastructure power.
		 */
		public int fanSpeed; // 0..100
		public Node.NodeType type;
		public boolean shuttingDown; // just for simulation to visualize graceful shutdown
		public boolean sleeping; // just for simulation to visualize go to sleep
	}
	private NodeStatus[] mNodes;

	private final Random mRand;

	private final RCU.RcuType mRcuType;

	private final int mNumBaseboards;
	private final int mNumBackplanes;
	
	private int[] mBaseboardFlags; // flags like IsCalibrated
	private int[] mBackplaneFlags;
	/**
	 * Indexed by switchAddress*mSwitchNumPorts+port; an entry stays null until
	 * setSwitchPortVlanIds stores a list.
	 */
	private List<Integer>[] mSwitchVlans;
	private final int mSwitchNumPorts;

	/**
	 * Stays -1 until the first updateSensorValues call.
	 */
	private long mLastUpdated;
	
	private static final Logger mLog = LogManager
			.getLogger();
	
	private final AbstractDaemonManagement mDaemonManagement;
	private final MarvellPresteraEthSwitchManagement mMarvellEthSwMgmt;
	
	private final AbstractRcuHardwareConfiguration mHardwareConfiguration;
	
	/**
	 * C'tor
	 * @param hardwareConfig hardware configuration of the simulated rcu
	 */
	public RCUSimulationManagement(AbstractRcuHardwareConfiguration hardwareConfig) {
		this.mNumBaseboards = hardwareConfig.getMaxBaseboards();
		this.mNumBackplanes = hardwareConfig.getMaxBackplanes();
		this.mRcuType = hardwareConfig.getRcuType();
		this.mHardwareConfiguration = hardwareConfig;
		// The Marvell manager exists only for these two types; for other types the switch methods
		// check the type or the null field before using it.
		if((this.mRcuType == RCU.RcuType.DENEB) || (this.mRcuType == RCU.RcuType.DURIN)) 
			this.mMarvellEthSwMgmt = new MarvellPresteraEthSwitchManagement();
		else {
			this.mMarvellEthSwMgmt = null;
		}
		this.mSwitchNumPorts = hardwareConfig.getEthernetSwitchPortCount();
		// switch addresses run up to backplanes + baseboards (Deneb and Durin have one per baseboard)
		this.mSwitchVlans = new List[(this.mNumBackplanes + this.mNumBaseboards + 1) * this.mSwitchNumPorts];
		
		// every baseboard gets MAX_BASEBOARD_SLOTS node entries
		this.mNodes = new NodeStatus[this.mNumBaseboards*MAX_BASEBOARD_SLOTS];
		for(int i=0; i<this.mNodes.length; i++) {
			this.mNodes[i] = new NodeStatus();
			this.mNodes[i].isOn = false;
			this.mNodes[i].shuttingDown = false;
			this.mNodes[i].sleeping = false;
			this.mNodes[i].totalCurrent = 0.0;
			this.mNodes[i].nodeCurrent = 0.0;
			this.mNodes[i].PEGCurrent = 0.0;
			// Default fan speed of 30% gives a fan factor of 1.7 in the temperature formula.
			this.mNodes[i].fanSpeed = 30;
			this.mNodes[i].type = Node.NodeType.NONE;
		}
		this.mRand = new Random();
		// Seeded from the clock, so simulated readings differ between runs.
		this.mRand.setSeed(System.currentTimeMillis());
		this.mBaseboardFlags = new int[this.mNumBaseboards];
		for(int i=0;i<this.mBaseboardFlags.length;++i) {
			// Every baseboard and backplane starts with only the IsCalibrated bit set.
			this.mBaseboardFlags[i] = BaseboardFlag.IsCalibrated.value;
		}
		this.mBackplaneFlags = new int[this.mNumBackplanes];
		for(int i=0;i<this.mBackplaneFlags.length;++i) {
			this.mBackplaneFlags[i] = BaseboardFlag.IsCalibrated.value;
		}
		this.mDaemonManagement = new TCPDaemonManagement();
		// -1 marks that no sensor update has run yet.
		this.mLastUpdated = -1L;
	}

	public RCU.RcuType getType() {
		return this.mRcuType;
	}

	
	@Override
	public void updateHardwareConfig() {		
	}


	@Override
	public Map<Integer,BaseboardInitData> getAvailableBaseboardAddresses() {
		Map<Integer, BaseboardInitData> ret = new HashMap<Integer, BaseboardInitData>(this.mNumBaseboards);
		// Version 3.0.0 is reported unless the type is DENEB, which gets 4.0.0.
		Version version = new Version(3,0,0);
		if(this.mRcuType.equals(RCU.RcuType.DENEB)) {
			version = new Version(4,0,0);
		}
		for(int bbAddr = 1; bbAddr<= this.mNumBaseboards; bbAddr++){
			BaseboardInitData bid;
			// TODO: this is just an example any other configuration might be used
			if(bbAddr >= 4 && bbAddr < 7) {
				Node.NodeType[] nd;
				if(this.mRcuType.equals(RCU.RcuType.DENEB)){
					nd = new Node.NodeType[MAX_BASEBOARD_SLOTS];
				}else
				{
					// Non-DENEB baseboards have four slots, so the loop below fills only slot 3;
					// on DENEB it fills slots 3 to 7.
					nd = new Node.NodeType[4];
				}
				nd[0] = (bbAddr&1)> 0 ? Node.NodeType.APLS : Node.NodeType.NONE;
				nd[1] = (bbAddr&2)> 0 ? Node.NodeType.APLS : Node.NodeType.NONE;
				nd[2] = (bbAddr&4)> 0 ? Node.NodeType.APLS : Node.NodeType.NONE;
				
				mNodes[ (bbAddr-1)*MAX_BASEBOARD_SLOTS + 0 ].type = (bbAddr&1)> 0 ? Node.NodeType.APLS : Node.NodeType.NONE;
				mNodes[ (bbAddr-1)*MAX_BASEBOARD_SLOTS + 1 ].type = (bbAddr&2)> 0 ? Node.NodeType.APLS : Node.NodeType.NONE;
				mNodes[ (bbAddr-1)*MAX_BASEBOARD_SLOTS + 2 ].type = (bbAddr&4)> 0 ? Node.NodeType.APLS : Node.NodeType.NONE;
				for(int i = 3; i<nd.length; i++){
					nd[i] = Node.NodeType.APLS;
					mNodes[ (bbAddr-1)*MAX_BASEBOARD_SLOTS + i].type = Node.NodeType.APLS;
				}
				
				bid = new BaseboardInitData(Baseboard.BaseboardType.APLS, nd, version, 3);
			} else {
				// The remaining addresses are uniform: below 4 a CXP baseboard, otherwise APLS; on
				// DURIN address 2 gives one CXP slot, and on DENEB address 8 gives eight APLS
				// slots.
				int slotcount = 1;

				if(this.mRcuType.equals(RCU.RcuType.DENEB)){
					slotcount = 3;
					if(bbAddr >= 4){
						slotcount = MAX_BASEBOARD_SLOTS;
					}
				}
				else if(bbAddr >= 4){
					slotcount = 4;
				}
				bid = new BaseboardInitData(bbAddr<4? Baseboard.BaseboardType.CXP : Baseboard.BaseboardType.APLS, 
						slotcount, bbAddr<4? Node.NodeType.CXP_TYPE_6 : Node.NodeType.APLS, 
						version, 3);
				
				// Only slot 0's type is written here; the other slots of these baseboards keep
				// their previous type.
				mNodes[ (bbAddr-1)*MAX_BASEBOARD_SLOTS + 0 ].type = bbAddr<4? Node.NodeType.CXP_TYPE_6 : Node.NodeType.APLS;
			}
			ret.put(bbAddr, bid);
		}
		return ret;
	}

	@Override
	public Map<Integer,BackplaneInitData> getAvailableBackplaneAddresses() {
		Map<Integer, BackplaneInitData> ret = new HashMap<Integer, BackplaneInitData>(this.mNumBackplanes);

		Version version = new Version(3,0,0);
		if(this.mRcuType.equals(RCU.RcuType.DENEB)) {
			version = new Version(4,0,0);
		}
		for(int i=1; i<=this.mNumBackplanes; i++){
			// Every backplane reports the same init data, with the version chosen the same way as
			// for baseboards.
			ret.put(i, new BackplaneInitData(true, true, version, 0));
		}
		return ret;
	}
	
	@Override
	public void updateSensorValuesSeldom() throws InvalidProtocolException, ReceiveTimeoutException {
		// Only DENEB and DURIN have a switch manager to refresh.
		if(this.mRcuType == RCU.RcuType.DENEB || this.mRcuType == RCU.RcuType.DURIN)
			this.mMarvellEthSwMgmt.updateSensorValuesSeldom();
	}
	

	@Override
	public void updateSensorValues() throws InvalidProtocolException, ReceiveTimeoutException {
		for(int i=0; i<this.mNodes.length; i++) {
			if(this.mNodes[i].isOn) {
				if(this.mNodes[i].shuttingDown) {
					// A counter above the delay is first clamped, so a long-running node still
					// needs the full delay of updates to turn off.
					if(this.mNodes[i].updateCycles > SHUTDOWN_DELAY) this.mNodes[i].updateCycles=SHUTDOWN_DELAY;
					else if(this.mNodes[i].updateCycles > 0) this.mNodes[i].updateCycles--;
					else if(this.mNodes[i].updateCycles <= 0) { 
						// The node turns off only once the counter reaches 0; continue skips the
						// current tiers, and the totals loop below still sees the zeroed values.
						this.mNodes[i].shuttingDown = false;
						this.mNodes[i].isOn = false;
						this.mNodes[i].nodeCurrent = 0;
						this.mNodes[i].PEGCurrent = 0;
						continue;
					}
				} else {
					// Sleeping nodes return before the counter increment, so they keep their ramp
					// position until woken.
					if(this.mNodes[i].sleeping) {
						this.mNodes[i].nodeCurrent = 0.07 + this.mRand.nextDouble()/50.0;
						this.mNodes[i].PEGCurrent = 0.03 + this.mRand.nextDouble()/80.0;
						continue;
					}
					// The cap keeps the counter bounded while staying above every tier threshold.
					if(this.mNodes[i].updateCycles < 120) this.mNodes[i].updateCycles++;
				}
				
				// Example: a CXP node at cycle 45 gets 32 to 33 for the node and 15 to 17 for PEG
				// before the division by 12, which gives about 2.67 A and 1.25 to 1.42 A.
				if(this.mNodes[i].type.isCXP() == true) {
					if(this.mNodes[i].updateCycles > 60) {
						this.mNodes[i].nodeCurrent = 55.0 + this.mRand.nextDouble()/2.0;
						this.mNodes[i].PEGCurrent = 250.0 + this.mRand.nextDouble()*2.0;
					} else if(this.mNodes[i].updateCycles > 40) {
						this.mNodes[i].nodeCurrent = 32.0 + this.mRand.nextDouble(); 
						this.mNodes[i].PEGCurrent = 15.0 + this.mRand.nextDouble()*2.0; 
					} else if(this.mNodes[i].updateCycles > 20) {
						this.mNodes[i].nodeCurrent = 24.5 + this.mRand.nextDouble();
						this.mNodes[i].PEGCurrent = 2.0 + this.mRand.nextDouble();
					} else { 
						this.mNodes[i].nodeCurrent = 10.0 + this.mRand.nextDouble();
						this.mNodes[i].PEGCurrent = 1.0 + this.mRand.nextDouble();
					}
					// Converts the simulated watts to amps at 12 V.
					this.mNodes[i].PEGCurrent /= 12.0; // power in W, PEG is 12V
				} else {
					if(this.mNodes[i].updateCycles > 60) {
						this.mNodes[i].nodeCurrent = 20.0 + this.mRand.nextDouble();
					} else if(this.mNodes[i].updateCycles > 40) {
						this.mNodes[i].nodeCurrent = 5.0 + this.mRand.nextDouble();
					} else if(this.mNodes[i].updateCycles > 20) {
						this.mNodes[i].nodeCurrent = 4.0 + this.mRand.nextDouble();
					} else { 
						this.mNodes[i].nodeCurrent = 1.0 + this.mRand.nextDouble()*2.0;
					}
				}
				// Applies to both node types; non-CXP nodes keep PEGCurrent at whatever value it
				// last had.
				this.mNodes[i].nodeCurrent /= 12.0; // power in W, node voltage is 12V for simulation
			}
		}
		// Runs over every entry, including nodes that are off, so totalCurrent always matches the
		// two parts after an update.
		for (NodeStatus n : this.mNodes)
			n.totalCurrent = n.nodeCurrent + n.PEGCurrent;
		// Exposed through getLastUpdateTimestamp.
		this.mLastUpdated = System.currentTimeMillis();
	}


	@Override
	public void shutdown() {
		// Only the daemon manager has anything to release.
		mDaemonManagement.shutdown();
	}
	
	@Override
	public List<Double> getBackplaneTemperatures(int backplaneAddress) {
		ArrayList<Double> temp = new ArrayList<Double>();
		temp.add(24.0); // simulated
		temp.add(25.0); // simulated
		temp.add(26.0); // simulated
		temp.add(27.0); // simulated
		temp.add(28.0); // simulated
		return temp;
	}

	@Override
	public List<Double> getBackplaneVoltages(int backplaneAddress) {
		return new ArrayList<Double>();
	}

	
	
	@Override
	public void nodePowerOn(int baseboardAddress, int nodeAddress) {
		if(!this.mNodes[(baseboardAddress-1)*MAX_BASEBOARD_SLOTS+nodeAddress].isOn) 
			this.mNodes[(baseboardAddress-1)*MAX_BASEBOARD_SLOTS+nodeAddress].updateCycles = 0;
		this.mNodes[(baseboardAddress-1)*MAX_BASEBOARD_SLOTS+nodeAddress].isOn = true;
		this.mNodes[(baseboardAddress - 1) * MAX_BASEBOARD_SLOTS + nodeAddress].sleeping = false;
		this.mNodes[(baseboardAddress - 1) * MAX_BASEBOARD_SLOTS + nodeAddress].shuttingDown = false;
	}

	@Override
	public void nodePowerButton(int baseboardAddress, int nodeAddress) {
		if(this.mNodes[(baseboardAddress-1)*MAX_BASEBOARD_SLOTS+nodeAddress].sleeping) {
			this.mNodes[(baseboardAddress-1)*MAX_BASEBOARD_SLOTS+nodeAddress].sleeping = false;
			return;
		}
		this.mNodes[(baseboardAddress-1)*MAX_BASEBOARD_SLOTS+nodeAddress].shuttingDown = true;
	}

	@Override
	public void nodePowerHardOff(int baseboardAddress, int nodeAddress) {
		this.mNodes[(baseboardAddress-1)*MAX_BASEBOARD_SLOTS+nodeAddress].isOn = false;
		this.mNodes[(baseboardAddress - 1) * MAX_BASEBOARD_SLOTS + nodeAddress].shuttingDown = false;
		this.mNodes[(baseboardAddress-1)*MAX_BASEBOARD_SLOTS+nodeAddress].nodeCurrent = 0;
		this.mNodes[(baseboardAddress-1)*MAX_BASEBOARD_SLOTS+nodeAddress].PEGCurrent = 0;
	}

	@Override
	public void nodeReset(int baseboardAddress, int nodeAddress) {
		this.mNodes[(baseboardAddress-1)*MAX_BASEBOARD_SLOTS+nodeAddress].updateCycles = 0;
		this.mNodes[(baseboardAddress - 1) * MAX_BASEBOARD_SLOTS + nodeAddress].sleeping = false;
		this.mNodes[(baseboardAddress - 1) * MAX_BASEBOARD_SLOTS + nodeAddress].shuttingDown = false;
	}

	@Override
	public void nodeSleep(int baseboardAddress, int nodeAddress) {
		this.mNodes[(baseboardAddress - 1) * MAX_BASEBOARD_SLOTS + nodeAddress].sleeping = true;
	}

	@Override
	public List<Double> getNodeTemperatures(int baseboardAddress) {
		List<Double> ret = new ArrayList<Double>();
		int offset = (baseboardAddress-1)*MAX_BASEBOARD_SLOTS;
		if(baseboardAddress <= this.mNumBaseboards/2) {
			ret.add(INTAKE_TEMP); ret.add(INTAKE_TEMP); ret.add(INTAKE_TEMP);
			ret.add( INTAKE_TEMP + (this.mNodes[offset+0].totalCurrent + this.mNodes[offset+1].totalCurrent)/2.0*POWER_TO_TEMP_FACTOR*(2.0-this.mNodes[offset].fanSpeed/100.0));
			ret.add( INTAKE_TEMP + (this.mNodes[offset+2].totalCurrent + this.mNodes[offset+3].totalCurrent)/2.0*POWER_TO_TEMP_FACTOR*(2.0-this.mNodes[offset].fanSpeed/100.0));
		} else {
			// the opposite baseboard's exhaust air is this baseboard's intake
			List<Double> otherSide = getNodeTemperatures(this.mNumBaseboards+1-baseboardAddress);
			ret.add( INTAKE_TEMP);
			ret.add(otherSide.get(3) + (this.mNodes[offset+0].totalCurrent + this.mNodes[offset+1].totalCurrent)/2.0*POWER_TO_TEMP_FACTOR*(2.0-this.mNodes[offset].fanSpeed/100.0));
			ret.add(otherSide.get(4) + (this.mNodes[offset+2].totalCurrent + this.mNodes[offset+3].totalCurrent)/2.0*POWER_TO_TEMP_FACTOR*(2.0-this.mNodes[offset].fanSpeed/100.0));
			// The last two values repeat the opposite side's exhaust as this side's intake.
			ret.add(otherSide.get(3));
			ret.add(otherSide.get(4));
		}
		return ret;
	}

	@Override
	public double getNodeCurrent(int baseboardAddress, int nodeAddress) {
		return this.mNodes[(baseboardAddress-1)*MAX_BASEBOARD_SLOTS+nodeAddress].nodeCurrent;
	}

	@Override
	public double getNodePEGCurrent(int baseboardAddress) {
		// PEG current is kept per baseboard, in slot 0's entry.
		return this.mNodes[(baseboardAddress-1)*MAX_BASEBOARD_SLOTS].PEGCurrent;
	}

	@Override
	public double getBaseboardInfrastructurePower(int baseboardAddress, Baseboard.BaseboardType baseboardType) {
		// 5 W idle plus up to 8 W for the fans; at the default 30% this is 7.4 W.
		return 5.0/*idle*/ + (this.mNodes[(baseboardAddress-1)*MAX_BASEBOARD_SLOTS].fanSpeed/100.0)*8.0;
	}


	@Override
	public int getNodePowerState(int baseboardAddress, int nodeAddress) {
		// 0 = off, 1 = on, 2 = shutting down, 3 = sleeping
		if(this.mNodes[(baseboardAddress-1)*MAX_BASEBOARD_SLOTS+nodeAddress].isOn) {
			if(this.mNodes[(baseboardAddress-1)*MAX_BASEBOARD_SLOTS+nodeAddress].shuttingDown) return 2;
			else if(this.mNodes[(baseboardAddress - 1) * MAX_BASEBOARD_SLOTS + nodeAddress].sleeping) return 3;
			return 1;
		}
		return 0;
	}


	@Override
	public List<Double> getNodeVoltages(int baseboardAddress) {
		List<Double> ret = new ArrayList<Double>();
		// Gives 11.9 V plus a random part below 0.25 V.
		ret.add(12.0-0.1+this.mRand.nextDouble()/4.0f);
		return ret;
	}
	
	
	@Override
	public void selectKVM(int baseboardAddress, int nodeAddress) {
	}

	@Override
	public void setReverseUSBMode(int baseboardAddress, boolean status) {
	}

	@Override
	public void enableSwitch(int switchAddress) {
		if(this.mRcuType.equals(RCU.RcuType.DENEB) || this.mRcuType.equals(RCU.RcuType.DURIN)) {
			try {
				this.mMarvellEthSwMgmt.addSwitch(switchAddress);
			} catch (IOException e) {
				mLog.error("Could not connect to Eth switch " + switchAddress, e.getCause());
			}
		}
	}

	@Override
	public void setFanSpeed(int baseboardAddress, int fanID, int percent) {
		// fan ID is ignored, the first four slots of the baseboard share the fan speed
		for(int i=0;i<4;i++){
			if(this.mNodes.length>0) {
			this.mNodes[(baseboardAddress-1)*MAX_BASEBOARD_SLOTS+i].fanSpeed = percent;
			}
		}
	}


	@Override
	public void setLighting(boolean status) {
		
	}

	@Override
	public void executePendingControlTasks() {
	}
	
	@Override
	public void enqueueControlTask(Callable<Boolean> task){
		// Runs the task at once on the caller's thread, so nothing is ever pending; a failure is
		// logged and not rethrown.
		try {
			task.call();
		} catch (Exception e) {
			mLog.error("Error executing control task: " + e.getMessage());
		}
	} 


	@Override
	public List<Integer> getFanRpms(int baseboardAddress) {
		List<Integer> ret = new ArrayList<Integer>(6);
		for(int i=0;i<6;i++) {
			if(this.mNodes.length>0) {
				ret.add(12000*this.mNodes[(baseboardAddress-1)*MAX_BASEBOARD_SLOTS].fanSpeed/100+this.mRand.nextInt(100)-50);
			} else {
				ret.add(0);
			}
		}
		return ret;
	}

	@Override
	public int getBaseboardFlags(int baseboardAddress) {
		// Addresses are 1-based, so address 1 reads index 0.
		return this.mBaseboardFlags[baseboardAddress-1];
	}


	@Override
	public void updateBaseboardFirmware(int baseboardAddress, File updateFile, String expectedID) {
		
	}


	@Override
	public void updateBackplaneFirmware(int backplaneAddress, File updateFile, String expectedID) {
		
	}


	@Override
	public void setBaseboardID(int baseboardAddress, int id) {
	}


	/**
	 * Sets or clears only the bits of the given flag, leaving the other flags as they are.
	 */
	@Override
	public void setBaseboardFlag(int baseboardAddress, BaseboardFlag flag, boolean state) {
		if(state){
			this.mBaseboardFlags[baseboardAddress-1] |= flag.value;
		}else{
			this.mBaseboardFlags[baseboardAddress-1] &= ~(flag.value);
		}
		
	}
	
	@Override
	public int getBackplaneFlags(int backplaneAddress) {
		return mBackplaneFlags[backplaneAddress-1];
	}
	
	@Override
	public void setBackplaneFlag(int backplaneAddress, BaseboardFlag flag, boolean state) {
		if(state){
			this.mBackplaneFlags[backplaneAddress-1] |= flag.value;
		}else{
			this.mBackplaneFlags[backplaneAddress-1] &= ~(flag.value);
		}
	}


	@Override
	public List<Integer> getSwitchPortVlanIds(int switchAddress, int port) throws Exception {
		// The stored list is returned as it was given, or null if none was set for that port.
		if (this.mMarvellEthSwMgmt == null) // no Marvell switch: the VLANs last set
			return this.mSwitchVlans[switchAddress*this.mSwitchNumPorts+port];
		return this.mMarvellEthSwMgmt.getSwitchPortVlanIds(switchAddress, port);
	}

	@Override
	public Switch.PortLink getSwitchPortLink(int switchAddress, int port) throws Exception {
		// Every switch address gets the same fixed link map; ports outside 0 to 15 report DOWN.
		switch(port) {
		case 0: 
		case 1: 
		case 2: 
		case 12:
			return Switch.PortLink.DOWN;
		case 3: 
		case 4: 
		case 5: 
		case 6: 
		case 11:
			return Switch.PortLink.UP_100_FULL_DUPLEX;
		case 7: 
		case 8: 
		case 9: 
		case 10: 
		case 13: 
		case 14: 
		case 15: 
			return Switch.PortLink.UP_1000_FULL_DUPLEX;
		default: 
			return Switch.PortLink.DOWN;
		}
	}
	
	@Override
	public void setSwitchPortVlanIds(int switchAddress, int port, List<Integer> vlanIDs) {
		// Stores the caller's list itself. The list is stored even when a Marvell manager exists,
		// although the getter then reads from the manager instead.
		this.mSwitchVlans[switchAddress*this.mSwitchNumPorts+port] = vlanIDs;
	}
	
	@Override
	public int getSwitchPortVlanDefaultID(int switchAddress, int port) throws Exception {
		// Returns -1 when there is no Marvell manager, since no default VLAN is available then.
		if (this.mMarvellEthSwMgmt == null) // no default VLAN without a Marvell switch, as on Arneb
			return -1;
		// The hardware configuration maps the switch address and port to the virtual port number
		// that the Marvell manager expects.
		return this.mMarvellEthSwMgmt.getPortVlanDefaultID(this.mHardwareConfiguration.getVirtualEthPort(switchAddress, port));
	}

	@Override
	public boolean isPendingControlTaskListEmpty() {
		// Always true, because enqueueControlTask runs each task immediately.
		return true;
	}

	@Override
	public AbstractDaemonManagement getDaemonManagement() {
		return this.mDaemonManagement;
	}

	@Override
	public List<Double> getBackplaneCurrents(int backplaneAddress) {
		return new ArrayList<Double>(0);
	}

	@Override
	public long getLastUpdateTimestamp() {
		// Returns -1 until updateSensorValues has run once.
		return mLastUpdated;
	}
	
	@Override
	public void setBootSource(int baseboardAddress, int nodeAddress, Node.BootSource bootSource) {
	}
}
