package info.melrelor.recs3.management.recs4.thrift;

// Maps the _Fields enum ordinals of the BackplaneCommands structs to switch case labels
class BackplaneCommandsSwitchMaps {
    static final int[] GET_INITIALIZATION_DATA_ARGS_FIELDS;
    /**
     * Sized from values() so every ordinal is a valid index; entries left at 0 have no case label
     * and fall to default.
     */
    static final int[] GET_INITIALIZATION_DATA_RESULT_FIELDS = new int[BackplaneCommands.GetInitializationData_result._Fields.values().length];

    static {
        try {
            GET_INITIALIZATION_DATA_RESULT_FIELDS[BackplaneCommands.GetInitializationData_result._Fields.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        GET_INITIALIZATION_DATA_ARGS_FIELDS = new int[BackplaneCommands.GetInitializationData_args._Fields.values().length];
    }
}
