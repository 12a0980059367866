/**
 * The structs of the Deneb services in recs4.thrift, which includes this file. Their Java in this folder is
 * kept as it is and not generated. It types baseboardType and the values of modulesPresent as the enums
 * BaseboardType and ModuleType of recs4.thrift; this file cannot include recs4.thrift back, so here they stand
 * as i32, the type an enum is sent as.
 */
namespace java info.melrelor.recs3.management.recs4.thrift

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
  6: required i32 baseboardType,
  7: required i8 nrSlots,
  8: required map<i8, i32> modulesPresent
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
