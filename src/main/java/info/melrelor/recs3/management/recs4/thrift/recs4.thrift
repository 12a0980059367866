/**
 * Services of the Deneb baseboards and backplanes, served over TBinaryProtocol on TCP port 9090.
 *
 * The build generates BaseboardCommands, BackplaneCommands, ModuleType and BaseboardType from this file:
 *   thrift -gen java:generated_annotations=suppress -out <out> recs4.thrift
 * (the pom runs it with -o target, which writes to target/gen-java).
 * The three structs are in recs4_structs.thrift, whose Java is kept in this folder and not generated.
 *
 * The enum values follow the codes the I2C baseboards (Arneb) report for the same types.
 */
include "recs4_structs.thrift"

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

service BackplaneCommands {
  recs4_structs.BackplaneInitializationData GetInitializationData()
}

service BaseboardCommands {
  recs4_structs.BaseboardInitializationData GetInitializationData(),
  recs4_structs.BaseboardMonitoringData GetMonitoringData(),
  void nodePowerOn(1: i8 node),
  void nodePowerButton(1: i8 node),
  void nodePowerHardOff(1: i8 node),
  void nodeReset(1: i8 node),
  void nodeSleep(1: i8 node),
  /** mode: the ordinal of the boot source (none, HDD, CD, PXE) */
  void nodeSetBootSource(1: i8 node, 2: i8 mode),
  void kvmSelect(1: i8 node),
  void flagSet(1: i32 flag, 2: bool value),
  recs4_structs.BaseboardMonitoringData measurementGetLast()
}
