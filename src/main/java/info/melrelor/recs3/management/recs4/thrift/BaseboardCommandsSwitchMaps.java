/*
 * Builds lookup tables that turn the ordinal of each BaseboardCommands args or result field
 * constant into a small case number: the constant set to 1 (or 2) gets that number, and every
 * other slot stays 0. Each array is sized from the enum's values(), so any ordinal of that enum is
 * a valid index. Every table is filled once while the class initializes, in the order written, and
 * is only read afterwards. A lookup such as FLAG_SET_ARGS_FIELDS[f.ordinal()] gives 1 for FLAG, 2
 * for VALUE and 0 for anything else.
 */
package info.melrelor.recs3.management.recs4.thrift;

// Maps the _Fields enum ordinals of the BaseboardCommands structs to switch case labels
class BaseboardCommandsSwitchMaps {
    static final int[] GET_INITIALIZATION_DATA_ARGS_FIELDS;
    static final int[] GET_INITIALIZATION_DATA_RESULT_FIELDS;
    static final int[] GET_MONITORING_DATA_ARGS_FIELDS;
    static final int[] GET_MONITORING_DATA_RESULT_FIELDS;
    static final int[] NODE_POWER_ON_ARGS_FIELDS;
    static final int[] NODE_POWER_ON_RESULT_FIELDS;
    static final int[] NODE_POWER_BUTTON_ARGS_FIELDS;
    static final int[] NODE_POWER_BUTTON_RESULT_FIELDS;
    static final int[] NODE_POWER_HARD_OFF_ARGS_FIELDS;
    static final int[] NODE_POWER_HARD_OFF_RESULT_FIELDS;
    static final int[] NODE_RESET_ARGS_FIELDS;
    static final int[] NODE_RESET_RESULT_FIELDS;
    static final int[] NODE_SLEEP_ARGS_FIELDS;
    static final int[] NODE_SLEEP_RESULT_FIELDS;
    static final int[] NODE_SET_BOOT_SOURCE_ARGS_FIELDS;
    static final int[] NODE_SET_BOOT_SOURCE_RESULT_FIELDS;
    static final int[] KVM_SELECT_ARGS_FIELDS;
    static final int[] KVM_SELECT_RESULT_FIELDS;
    static final int[] FLAG_SET_ARGS_FIELDS;
    static final int[] FLAG_SET_RESULT_FIELDS;
    static final int[] MEASUREMENT_GET_LAST_ARGS_FIELDS;
    /**
     * This initializer runs before the static block below, so this array already exists when the
     * block's first statement writes into it.
     */
    static final int[] MEASUREMENT_GET_LAST_RESULT_FIELDS = new int[BaseboardCommands.measurementGetLast_result._Fields.values().length];

    static {
        // If the SUCCESS constant cannot be resolved when this runs, the NoSuchFieldError is
        // swallowed and its slot keeps the default 0, so the table still builds and that field
        // falls to no numbered case.
        try {
            MEASUREMENT_GET_LAST_RESULT_FIELDS[BaseboardCommands.measurementGetLast_result._Fields.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        MEASUREMENT_GET_LAST_ARGS_FIELDS = new int[BaseboardCommands.measurementGetLast_args._Fields.values().length];
        // Tables that get no assignment after their allocation, like this one, stay all zero:
        // every field of that struct maps to 0.
        FLAG_SET_RESULT_FIELDS = new int[BaseboardCommands.flagSet_result._Fields.values().length];
        FLAG_SET_ARGS_FIELDS = new int[BaseboardCommands.flagSet_args._Fields.values().length];
        // Numbers follow the order of the assignments for one struct, not the ordinals, so FLAG
        // gets 1 and VALUE gets 2 even if VALUE has the lower ordinal.
        try {
            FLAG_SET_ARGS_FIELDS[BaseboardCommands.flagSet_args._Fields.FLAG.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            // Each constant sits in its own try, so a missing FLAG still leaves VALUE mapped to 2.
            FLAG_SET_ARGS_FIELDS[BaseboardCommands.flagSet_args._Fields.VALUE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Only the args table of kvmSelect gets an entry (NODE to 1); its result table stays all
        // zero.
        KVM_SELECT_RESULT_FIELDS = new int[BaseboardCommands.kvmSelect_result._Fields.values().length];
        KVM_SELECT_ARGS_FIELDS = new int[BaseboardCommands.kvmSelect_args._Fields.values().length];
        try {
            KVM_SELECT_ARGS_FIELDS[BaseboardCommands.kvmSelect_args._Fields.NODE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        // Here the args table gets two entries: NODE maps to 1 and MODE to 2.
        NODE_SET_BOOT_SOURCE_RESULT_FIELDS = new int[BaseboardCommands.nodeSetBootSource_result._Fields.values().length];
        NODE_SET_BOOT_SOURCE_ARGS_FIELDS = new int[BaseboardCommands.nodeSetBootSource_args._Fields.values().length];
        try {
            NODE_SET_BOOT_SOURCE_ARGS_FIELDS[BaseboardCommands.nodeSetBootSource_args._Fields.NODE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            NODE_SET_BOOT_SOURCE_ARGS_FIELDS[BaseboardCommands.nodeSetBootSource_args._Fields.MODE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // The node command args tables below follow one pattern, with only NODE set to 1.
        NODE_SLEEP_RESULT_FIELDS = new int[BaseboardCommands.nodeSleep_result._Fields.values().length];
        NODE_SLEEP_ARGS_FIELDS = new int[BaseboardCommands.nodeSleep_args._Fields.values().length];
        try {
            NODE_SLEEP_ARGS_FIELDS[BaseboardCommands.nodeSleep_args._Fields.NODE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        NODE_RESET_RESULT_FIELDS = new int[BaseboardCommands.nodeReset_result._Fields.values().length];
        NODE_RESET_ARGS_FIELDS = new int[BaseboardCommands.nodeReset_args._Fields.values().length];
        try {
            NODE_RESET_ARGS_FIELDS[BaseboardCommands.nodeReset_args._Fields.NODE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        NODE_POWER_HARD_OFF_RESULT_FIELDS = new int[BaseboardCommands.nodePowerHardOff_result._Fields.values().length];
        NODE_POWER_HARD_OFF_ARGS_FIELDS = new int[BaseboardCommands.nodePowerHardOff_args._Fields.values().length];
        try {
            NODE_POWER_HARD_OFF_ARGS_FIELDS[BaseboardCommands.nodePowerHardOff_args._Fields.NODE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        NODE_POWER_BUTTON_RESULT_FIELDS = new int[BaseboardCommands.nodePowerButton_result._Fields.values().length];
        NODE_POWER_BUTTON_ARGS_FIELDS = new int[BaseboardCommands.nodePowerButton_args._Fields.values().length];
        try {
            NODE_POWER_BUTTON_ARGS_FIELDS[BaseboardCommands.nodePowerButton_args._Fields.NODE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        NODE_POWER_ON_RESULT_FIELDS = new int[BaseboardCommands.nodePowerOn_result._Fields.values().length];
        NODE_POWER_ON_ARGS_FIELDS = new int[BaseboardCommands.nodePowerOn_args._Fields.values().length];
        try {
            NODE_POWER_ON_ARGS_FIELDS[BaseboardCommands.nodePowerOn_args._Fields.NODE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        // As in the measurementGetLast result table, only SUCCESS is set to 1.
        GET_MONITORING_DATA_RESULT_FIELDS = new int[BaseboardCommands.GetMonitoringData_result._Fields.values().length];
        try {
            GET_MONITORING_DATA_RESULT_FIELDS[BaseboardCommands.GetMonitoringData_result._Fields.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        GET_MONITORING_DATA_ARGS_FIELDS = new int[BaseboardCommands.GetMonitoringData_args._Fields.values().length];
        GET_INITIALIZATION_DATA_RESULT_FIELDS = new int[BaseboardCommands.GetInitializationData_result._Fields.values().length];
        try {
            GET_INITIALIZATION_DATA_RESULT_FIELDS[BaseboardCommands.GetInitializationData_result._Fields.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        // This last statement allocates the GetInitializationData args table with no entries, so
        // it stays all zero.
        GET_INITIALIZATION_DATA_ARGS_FIELDS = new int[BaseboardCommands.GetInitializationData_args._Fields.values().length];
    }
}
