/*
 * Declares the baseboard's remote commands, each tied by @I2cRpcId to a numeric command ID. IDs
 * are scoped per interface: 1, 3, 5 and 6 match the like-named backplane commands, but 7 means fan
 * speed here and switch enable there.
 */
package info.melrelor.recs3.management.recs3;

import info.melrelor.recs3.management.recs3.RPC.I2cRpcId;

public interface IBaseboardCommands {

    @I2cRpcId(1)
    void BB_Reset(short mode);

    @I2cRpcId(3)
    byte[] BB_GetInitializationData();

    @I2cRpcId(5)
    byte[] BB_GetMonitoringData();

    @I2cRpcId(6)
    void BB_KvmSwitch(byte state);

    @I2cRpcId(7)
    void BB_SetFanSpeed(short fanId, short percent);

    @I2cRpcId(14)
    void BB_MOD_PowerOnHard(byte nodeAddress);

    @I2cRpcId(15)
    void BB_MOD_PowerOffHard(byte nodeAddress);

    @I2cRpcId(16)
    void BB_MOD_PowerOnSoft(byte nodeAddress);

    @I2cRpcId(17)
    void BB_MOD_PowerOffSoft(byte nodeAddress);

    @I2cRpcId(18)
    void BB_MOD_Reset(byte nodeAddress);

    @I2cRpcId(26)
    void BB_SetFlag(short flag, short state);

    @I2cRpcId(28)
    void BB_SetBaseboardID(byte id);

    /**
     * Daemon memory is read by a short start address and length; the write variant has no length
     * parameter, only the data array.
     */
    @I2cRpcId(29)
    byte[] BB_ReadDaemonMemory(short address, short length);

    @I2cRpcId(30)
    void BB_WriteDaemonMemory(short address, byte[] data);

    @I2cRpcId(31)
    byte[] BB_ReadAndResetDaemonMemory(short address, short length);

    @I2cRpcId(32)
    void BB_KvmSetReverseUSBMode(byte state);

    @I2cRpcId(33)
    void BB_MOD_Sleep(byte nodeAddress);

    @I2cRpcId(34)
    void BB_MOD_SetBootSource(byte nodeAddress, byte bootSource);
}
