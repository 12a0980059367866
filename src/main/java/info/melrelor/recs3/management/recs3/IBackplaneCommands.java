/*
 * Declares the backplane's remote commands, each tied by @I2cRpcId to a numeric command ID;
 * methods returning byte arrays hand back raw reply payloads for callers to decode.
 */
package info.melrelor.recs3.management.recs3;

import info.melrelor.recs3.management.recs3.RPC.I2cRpcId;

public interface IBackplaneCommands {

    @I2cRpcId(1)
    void BP_Reset(short mode);

    @I2cRpcId(3)
    byte[] BP_GetInitializationData();

    @I2cRpcId(5)
    byte[] BP_GetMonitoringData();

    @I2cRpcId(6)
    void BP_KvmSwitch(byte state);

    @I2cRpcId(7)
    void BP_EnableSwitch();

    @I2cRpcId(9)
    void BP_SetFlag(short flag, short state);

    @I2cRpcId(11)
    void BP_SetVlanOnPort(short port, short vlanId);

    @I2cRpcId(12)
    byte[] BP_GetVlanPortConfig();

    @I2cRpcId(13)
    byte[] BP_GetPortLinks();
}
