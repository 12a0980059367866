/**
 * Services of the Deneb baseboards and backplanes, served over TBinaryProtocol on TCP port 9090.
 *
 * The Java code in this folder is generated from this file:
 *   thrift -gen java:generated_annotations=suppress -out <out> recs4.thrift
 * and only BaseboardCommands, BackplaneCommands, ModuleType and BaseboardType are taken from it
 * (the three structs were generated earlier and are kept as they are).
 *
 * The enum values follow the codes the I2C baseboards (Arneb) report for the same types.
 */
namespace java info.melrelor.recs3.management.recs4.thrift

enum BaseboardType {
  CXP = 1,
  APL = 2,
  JETSON = 3
}

enum ModuleType {
  MOD_NONE = 0,
  MOD_CXP_6 = 6,
  MOD_CXP_7 = 7,
  MOD_CXP_10 = 10,
  MOD_CXP_1_2 = 12,
  MOD_APL_GEN = 100,
  MOD_JET_GEN = 101,
  MOD_NOSLOT = 200
}

struct BackplaneInitializationData {
  1: required i8 versionMajor,
  2: required i8 versionMinor,
  3: required i8 versionRevision,
  4: required i8 pcbRevision,
  5: required string buildName,
  6: required bool nextBackplanePresent,
  /** Slots 0..5 of this backplane that hold a baseboard */
  7: required set<i8> baseboardsPresent
}

struct BaseboardInitializationData {
  1: required i8 versionMajor,
  2: required i8 versionMinor,
  3: required i8 versionRevision,
  4: required i8 pcbRevision,
  5: required string buildName,
  6: required BaseboardType baseboardType,
  7: required i8 nrSlots,
  8: required map<i8, ModuleType> modulesPresent
}

struct BaseboardMonitoringData {
  /** Key/Value Map of the current Power state of the nodes */
  1: required map<i8, i8> nodePowerState,
  /** Key/Value Map of the current Currents for the nodes */
  2: required map<i8, double> nodeCurrent,
  3: required list<double> voltages,
  4: required list<double> currents,
  5: required list<double> temperatures,
  6: required i32 flags
}

service BackplaneCommands {
  BackplaneInitializationData GetInitializationData()
}

service BaseboardCommands {
  BaseboardInitializationData GetInitializationData(),
  BaseboardMonitoringData GetMonitoringData(),
  void nodePowerOn(1: i8 node),
  void nodePowerButton(1: i8 node),
  void nodePowerHardOff(1: i8 node),
  void nodeReset(1: i8 node),
  void nodeSleep(1: i8 node),
  /** mode: the ordinal of the boot source (none, HDD, CD, PXE) */
  void nodeSetBootSource(1: i8 node, 2: i8 mode),
  void kvmSelect(1: i8 node),
  void flagSet(1: i32 flag, 2: bool value),
  BaseboardMonitoringData measurementGetLast()
}
