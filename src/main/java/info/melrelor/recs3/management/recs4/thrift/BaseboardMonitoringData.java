/*
 * Carries six required values as a Thrift struct: a byte-to-byte map, a byte-to-double map, three
 * lists of doubles and an int. A reference field counts as set when it is non-null. The int's
 * presence is kept in a one-byte bit field, and clear(), the copy constructor, the schemes and
 * Java serialization all keep both kinds of presence in step. read() and write() go through
 * scheme() to one of two schemes. The tagged standard scheme skips unknown fields and checks
 * required ones; the positional tuple scheme writes every field in a fixed order with no ids.
 * validate() runs before every standard write and at the end of every standard read.
 */
package info.melrelor.recs3.management.recs4.thrift;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.MapMetaData;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

/**
 * Unchecked and raw-type warnings are suppressed because setFieldValue casts Object to generic
 * collections and scheme() casts the factory's scheme to the caller's type parameter.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class BaseboardMonitoringData implements org.apache.thrift.TBase<BaseboardMonitoringData, BaseboardMonitoringData._Fields>,
        java.io.Serializable, Cloneable, Comparable<BaseboardMonitoringData> {
    // Struct name passed to writeStructBegin by the standard scheme; the standard read ignores
    // whatever readStructBegin returns.
    private static final org.apache.thrift.protocol.TStruct STRUCT_DESC = new org.apache.thrift.protocol.TStruct(
            "BaseboardMonitoringData");

    // Each descriptor pairs a wire id and Thrift type with a name. Ids 1 to 6 must stay equal to
    // the _Fields ids and to the case labels in the standard read, or tagged data lands in the
    // wrong field or is skipped.
    private static final org.apache.thrift.protocol.TField NODE_POWER_STATE_FIELD_DESC = new org.apache.thrift.protocol.TField(
            "nodePowerState", org.apache.thrift.protocol.TType.MAP, (short) 1);
    private static final org.apache.thrift.protocol.TField NODE_CURRENT_FIELD_DESC = new org.apache.thrift.protocol.TField(
            "nodeCurrent", org.apache.thrift.protocol.TType.MAP, (short) 2);
    private static final org.apache.thrift.protocol.TField VOLTAGES_FIELD_DESC = new org.apache.thrift.protocol.TField("voltages",
            org.apache.thrift.protocol.TType.LIST, (short) 3);
    private static final org.apache.thrift.protocol.TField CURRENTS_FIELD_DESC = new org.apache.thrift.protocol.TField("currents",
            org.apache.thrift.protocol.TType.LIST, (short) 4);
    private static final org.apache.thrift.protocol.TField TEMPERATURES_FIELD_DESC = new org.apache.thrift.protocol.TField(
            "temperatures", org.apache.thrift.protocol.TType.LIST, (short) 5);
    // flags travels as a 32-bit integer, matching the int field and the readI32/writeI32 calls in
    // both schemes.
    private static final org.apache.thrift.protocol.TField FLAGS_FIELD_DESC = new org.apache.thrift.protocol.TField("flags",
            org.apache.thrift.protocol.TType.I32, (short) 6);

    // Both factories are shared by all instances; each getScheme call returns a new scheme object,
    // and the schemes hold no fields of their own.
    private static final SchemeFactory STANDARD_SCHEME_FACTORY = new BaseboardMonitoringDataStandardSchemeFactory();
    private static final SchemeFactory TUPLE_SCHEME_FACTORY = new BaseboardMonitoringDataTupleSchemeFactory();

    /**
     * Key/Value Map of the current Power state of the nodes
     */
    public Map<Byte, Byte> nodePowerState; // required
    /**
     * Key/Value Map of the current Currents for the nodes
     */
    public Map<Byte, Double> nodeCurrent; // required
    // The three lists are written and read as doubles in stored order; an empty list counts as
    // set, and only null counts as unset and fails validate().
    public List<Double> voltages; // required
    public List<Double> currents; // required
    public List<Double> temperatures; // required
    // A primitive, so zero cannot mean absent; presence lives in bit FLAGS_ISSET_ID of
    // __isset_bitfield, and assigning this public field directly does not set that bit.
    public int flags; // required

    /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
    public enum _Fields implements org.apache.thrift.TFieldIdEnum {
        /**
         * Key/Value Map of the current Power state of the nodes
         */
        NODE_POWER_STATE((short) 1, "nodePowerState"),
        /**
         * Key/Value Map of the current Currents for the nodes
         */
        NODE_CURRENT((short) 2, "nodeCurrent"),
        VOLTAGES((short) 3, "voltages"),
        CURRENTS((short) 4, "currents"),
        TEMPERATURES((short) 5, "temperatures"),
        FLAGS((short) 6, "flags");

        /**
         * Name lookup table, filled once by the static block below from each constant's fieldName;
         * lookups are exact and case-sensitive, so findByName("Flags") returns null.
         */
        private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

        static {
            // EnumSet.allOf visits the constants in declaration order; the names are distinct, so
            // no entry overwrites another.
            for (_Fields field : EnumSet.allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        /**
         * Find the _Fields constant that matches fieldId, or null if its not found.
         */
        public static _Fields findByThriftId(int fieldId) {
            // Ids outside 1 to 6, including negative ones, fall to the default and return null;
            // the standard read switches on the same ids independently.
            switch (fieldId) {
            case 1: // NODE_POWER_STATE
                return NODE_POWER_STATE;
            case 2: // NODE_CURRENT
                return NODE_CURRENT;
            case 3: // VOLTAGES
                return VOLTAGES;
            case 4: // CURRENTS
                return CURRENTS;
            case 5: // TEMPERATURES
                return TEMPERATURES;
            case 6: // FLAGS
                return FLAGS;
            default:
                return null;
            }
        }

        /**
         * Find the _Fields constant that matches fieldId, throwing an exception if it is not found.
         */
        public static _Fields findByThriftIdOrThrow(int fieldId) {
            // Turns the null result into an exception; for example, id 7 throws
            // IllegalArgumentException with the message "Field 7 doesn't exist!".
            _Fields fields = findByThriftId(fieldId);
            if (fields == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            }
            return fields;
        }

        /**
         * Find the _Fields constant that matches name, or null if its not found.
         */
        public static _Fields findByName(String name) {
            return byName.get(name);
        }

        /**
         * Held as a short because Thrift field ids are 16-bit; getThriftFieldId returns it
         * unchanged.
         */
        private final short thriftId;
        private final String fieldName;

        _Fields(short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return thriftId;
        }

        public String getFieldName() {
            return fieldName;
        }
    }

    // isset id assignments
    private static final int FLAGS_ISSET_ID = 0;
    // Presence bits for primitive fields; only bit 0, for flags, is used. setBit(0, 0, true)
    // yields 1 and clearBit(1, 0) yields 0, leaving other bits alone. A new instance starts at 0,
    // so flags reads as unset until a setter or a read marks it.
    private byte __isset_bitfield = 0;
    // Per-field requirement and type description, exposed read-only and filled once by the static
    // block that follows.
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    static {
        // EnumMap keeps entries in _Fields declaration order, which is id order 1 to 6.
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
        // Each entry records the container and element types. All six fields are REQUIRED, which
        // matches the five null checks in validate() and the flags check at the end of the
        // standard read.
        tmpMap.put(_Fields.NODE_POWER_STATE, new FieldMetaData("nodePowerState", org.apache.thrift.TFieldRequirementType.REQUIRED,
                new MapMetaData(org.apache.thrift.protocol.TType.MAP, new FieldValueMetaData(
                        org.apache.thrift.protocol.TType.BYTE), new FieldValueMetaData(org.apache.thrift.protocol.TType.BYTE))));
        tmpMap.put(_Fields.NODE_CURRENT, new FieldMetaData("nodeCurrent", org.apache.thrift.TFieldRequirementType.REQUIRED,
                new MapMetaData(org.apache.thrift.protocol.TType.MAP, new FieldValueMetaData(
                        org.apache.thrift.protocol.TType.BYTE), new FieldValueMetaData(org.apache.thrift.protocol.TType.DOUBLE))));
        tmpMap.put(_Fields.VOLTAGES, new FieldMetaData("voltages", org.apache.thrift.TFieldRequirementType.REQUIRED,
                new ListMetaData(org.apache.thrift.protocol.TType.LIST, new FieldValueMetaData(
                        org.apache.thrift.protocol.TType.DOUBLE))));
        tmpMap.put(_Fields.CURRENTS, new FieldMetaData("currents", org.apache.thrift.TFieldRequirementType.REQUIRED,
                new ListMetaData(org.apache.thrift.protocol.TType.LIST, new FieldValueMetaData(
                        org.apache.thrift.protocol.TType.DOUBLE))));
        tmpMap.put(_Fields.TEMPERATURES, new FieldMetaData("temperatures", org.apache.thrift.TFieldRequirementType.REQUIRED,
                new ListMetaData(org.apache.thrift.protocol.TType.LIST, new FieldValueMetaData(
                        org.apache.thrift.protocol.TType.DOUBLE))));
        tmpMap.put(_Fields.FLAGS, new FieldMetaData("flags", org.apache.thrift.TFieldRequirementType.REQUIRED,
                new FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
        // Wrapped unmodifiable so callers cannot alter the shared metadata through the public
        // field.
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the map with Thrift's metadata registry, keyed by this class, so code holding
        // only the class can look up its fields.
        FieldMetaData.addStructMetaDataMap(BaseboardMonitoringData.class, metaDataMap);
    }

    // Leaves every collection null and flags 0 with its bit clear, so the result fails validate()
    // until all five collections are assigned.
    public BaseboardMonitoringData() {}

    public BaseboardMonitoringData(Map<Byte, Byte> nodePowerState, Map<Byte, Double> nodeCurrent, List<Double> voltages,
            List<Double> currents, List<Double> temperatures, int flags) {
        this();
        // The maps and lists are stored by reference, not copied, so later changes made by the
        // caller through them show up in this struct.
        this.nodePowerState = nodePowerState;
        this.nodeCurrent = nodeCurrent;
        this.voltages = voltages;
        this.currents = currents;
        this.temperatures = temperatures;
        this.flags = flags;
        // Needed because a plain int assignment does not touch the bit field; without it
        // isSetFlags and compareTo would treat flags as absent.
        setFlagsIsSet(true);
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public BaseboardMonitoringData(BaseboardMonitoringData other) {
        // Copies the presence bits first, so flags keeps its set or unset state exactly as in the
        // source, even when its value is 0.
        __isset_bitfield = other.__isset_bitfield;
        // Each set collection is rebuilt into a new HashMap or ArrayList, so adding or removing
        // entries on either copy does not affect the other. A null source field is left null here,
        // which keeps it unset.
        if (other.isSetNodePowerState()) {
            Map<Byte, Byte> __this__nodePowerState = new HashMap<Byte, Byte>();
            for (Map.Entry<Byte, Byte> other_element : other.nodePowerState.entrySet()) {
                Byte other_element_key = other_element.getKey();
                Byte other_element_value = other_element.getValue();
                // Keys and values are shared rather than cloned, which is enough because Byte and
                // Double boxes are immutable.
                Byte __this__nodePowerState_copy_key = other_element_key;
                Byte __this__nodePowerState_copy_value = other_element_value;
                __this__nodePowerState.put(__this__nodePowerState_copy_key, __this__nodePowerState_copy_value);
            }
            this.nodePowerState = __this__nodePowerState;
        }
        if (other.isSetNodeCurrent()) {
            Map<Byte, Double> __this__nodeCurrent = new HashMap<Byte, Double>();
            for (Map.Entry<Byte, Double> other_element : other.nodeCurrent.entrySet()) {
                Byte other_element_key = other_element.getKey();
                Double other_element_value = other_element.getValue();
                Byte __this__nodeCurrent_copy_key = other_element_key;
                Double __this__nodeCurrent_copy_value = other_element_value;
                __this__nodeCurrent.put(__this__nodeCurrent_copy_key, __this__nodeCurrent_copy_value);
            }
            this.nodeCurrent = __this__nodeCurrent;
        }
        // The copy keeps the source's element order and duplicates; it starts at the default
        // capacity and grows as elements are added.
        if (other.isSetVoltages()) {
            List<Double> __this__voltages = new ArrayList<Double>();
            for (Double other_element : other.voltages) {
                __this__voltages.add(other_element);
            }
            this.voltages = __this__voltages;
        }
        if (other.isSetCurrents()) {
            List<Double> __this__currents = new ArrayList<Double>();
            for (Double other_element : other.currents) {
                __this__currents.add(other_element);
            }
            this.currents = __this__currents;
        }
        if (other.isSetTemperatures()) {
            List<Double> __this__temperatures = new ArrayList<Double>();
            for (Double other_element : other.temperatures) {
                __this__temperatures.add(other_element);
            }
            this.temperatures = __this__temperatures;
        }
        // The value is copied unconditionally; the bits copied at the top decide whether it counts
        // as set.
        this.flags = other.flags;
    }

    @Override
    public BaseboardMonitoringData deepCopy() {
        // Goes through the copy constructor, so the result shares no map or list object with this
        // instance.
        return new BaseboardMonitoringData(this);
    }

    @Override
    public void clear() {
        // Nulling the collections is what marks them unset. Clearing the bit and zeroing the value
        // then returns the object to the state the no-arg constructor leaves.
        this.nodePowerState = null;
        this.nodeCurrent = null;
        this.voltages = null;
        this.currents = null;
        this.temperatures = null;
        setFlagsIsSet(false);
        this.flags = 0;
    }

    public int getNodePowerStateSize() {
        // An unset map reports size 0, the same as an empty one; use isSetNodePowerState to tell
        // the two apart.
        return (this.nodePowerState == null) ? 0 : this.nodePowerState.size();
    }

    // Creates a HashMap on first use, so putting into an unset field also makes it set. If
    // setNodePowerState stored a caller's map, the put writes into that map. A duplicate key
    // replaces the old value.
    public void putToNodePowerState(byte key, byte val) {
        if (this.nodePowerState == null) {
            this.nodePowerState = new HashMap<Byte, Byte>();
        }
        this.nodePowerState.put(key, val);
    }

    /**
     * Key/Value Map of the current Power state of the nodes
     */
    public Map<Byte, Byte> getNodePowerState() {
        return this.nodePowerState;
    }

    /**
     * Key/Value Map of the current Power state of the nodes
     */
    public BaseboardMonitoringData setNodePowerState(Map<Byte, Byte> nodePowerState) {
        // Stores the reference as given; passing null has the same effect as unsetNodePowerState.
        // Returns this so setters can be chained.
        this.nodePowerState = nodePowerState;
        return this;
    }

    public void unsetNodePowerState() {
        this.nodePowerState = null;
    }

    /** Returns true if field nodePowerState is set (has been assigned a value) and false otherwise */
    public boolean isSetNodePowerState() {
        return this.nodePowerState != null;
    }

    // Only false has an effect, because presence is defined as non-null and true cannot create a
    // map; the reads call it with true after they have already assigned the map.
    public void setNodePowerStateIsSet(boolean value) {
        if (!value) {
            this.nodePowerState = null;
        }
    }

    public int getNodeCurrentSize() {
        return (this.nodeCurrent == null) ? 0 : this.nodeCurrent.size();
    }

    // Same lazy creation as putToNodePowerState; the double is boxed to Double on insertion.
    public void putToNodeCurrent(byte key, double val) {
        if (this.nodeCurrent == null) {
            this.nodeCurrent = new HashMap<Byte, Double>();
        }
        this.nodeCurrent.put(key, val);
    }

    /**
     * Key/Value Map of the current Currents for the nodes
     */
    public Map<Byte, Double> getNodeCurrent() {
        // Returns the live map rather than a copy, so changes made through it change this struct.
        return this.nodeCurrent;
    }

    /**
     * Key/Value Map of the current Currents for the nodes
     */
    public BaseboardMonitoringData setNodeCurrent(Map<Byte, Double> nodeCurrent) {
        this.nodeCurrent = nodeCurrent;
        return this;
    }

    public void unsetNodeCurrent() {
        this.nodeCurrent = null;
    }

    /** Returns true if field nodeCurrent is set (has been assigned a value) and false otherwise */
    public boolean isSetNodeCurrent() {
        return this.nodeCurrent != null;
    }

    public void setNodeCurrentIsSet(boolean value) {
        if (!value) {
            this.nodeCurrent = null;
        }
    }

    public int getVoltagesSize() {
        return (this.voltages == null) ? 0 : this.voltages.size();
    }

    public java.util.Iterator<Double> getVoltagesIterator() {
        // Returns null rather than an empty iterator when voltages is unset, so callers must check
        // before looping.
        return (this.voltages == null) ? null : this.voltages.iterator();
    }

    // Appends in order and creates the list on first use; both schemes write the elements in this
    // order.
    public void addToVoltages(double elem) {
        if (this.voltages == null) {
            this.voltages = new ArrayList<Double>();
        }
        this.voltages.add(elem);
    }

    public List<Double> getVoltages() {
        return this.voltages;
    }

    // Stores the caller's list by reference, so later addToVoltages calls write into that same
    // list object.
    public BaseboardMonitoringData setVoltages(List<Double> voltages) {
        this.voltages = voltages;
        return this;
    }

    public void unsetVoltages() {
        this.voltages = null;
    }

    /** Returns true if field voltages is set (has been assigned a value) and false otherwise */
    public boolean isSetVoltages() {
        return this.voltages != null;
    }

    // As with the map fields, true is a no-op and false discards the list.
    public void setVoltagesIsSet(boolean value) {
        if (!value) {
            this.voltages = null;
        }
    }

    public int getCurrentsSize() {
        return (this.currents == null) ? 0 : this.currents.size();
    }

    public java.util.Iterator<Double> getCurrentsIterator() {
        return (this.currents == null) ? null : this.currents.iterator();
    }

    public void addToCurrents(double elem) {
        if (this.currents == null) {
            this.currents = new ArrayList<Double>();
        }
        this.currents.add(elem);
    }

    public List<Double> getCurrents() {
        return this.currents;
    }

    public BaseboardMonitoringData setCurrents(List<Double> currents) {
        this.currents = currents;
        return this;
    }

    public void unsetCurrents() {
        this.currents = null;
    }

    /** Returns true if field currents is set (has been assigned a value) and false otherwise */
    public boolean isSetCurrents() {
        return this.currents != null;
    }

    public void setCurrentsIsSet(boolean value) {
        if (!value) {
            this.currents = null;
        }
    }

    public int getTemperaturesSize() {
        return (this.temperatures == null) ? 0 : this.temperatures.size();
    }

    public java.util.Iterator<Double> getTemperaturesIterator() {
        return (this.temperatures == null) ? null : this.temperatures.iterator();
    }

    // The first call both creates the list and appends to it, so it also makes temperatures count
    // as set.
    public void addToTemperatures(double elem) {
        if (this.temperatures == null) {
            this.temperatures = new ArrayList<Double>();
        }
        this.temperatures.add(elem);
    }

    public List<Double> getTemperatures() {
        return this.temperatures;
    }

    public BaseboardMonitoringData setTemperatures(List<Double> temperatures) {
        this.temperatures = temperatures;
        return this;
    }

    public void unsetTemperatures() {
        this.temperatures = null;
    }

    /** Returns true if field temperatures is set (has been assigned a value) and false otherwise */
    public boolean isSetTemperatures() {
        return this.temperatures != null;
    }

    public void setTemperaturesIsSet(boolean value) {
        if (!value) {
            this.temperatures = null;
        }
    }

    // Returns the stored value even when the bit is clear, for example 0 after clear(); check
    // isSetFlags to tell absent from zero.
    public int getFlags() {
        return this.flags;
    }

    // Setting the bit as well as the value makes isSetFlags and compareTo see flags as present.
    public BaseboardMonitoringData setFlags(int flags) {
        this.flags = flags;
        setFlagsIsSet(true);
        return this;
    }

    public void unsetFlags() {
        // Clears only bit 0 and leaves the int unchanged; equals(), hashCode() and both writes
        // still use that stored value.
        __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, FLAGS_ISSET_ID);
    }

    /** Returns true if field flags is set (has been assigned a value) and false otherwise */
    public boolean isSetFlags() {
        return EncodingUtils.testBit(__isset_bitfield, FLAGS_ISSET_ID);
    }

    public void setFlagsIsSet(boolean value) {
        // With true, bit 0 is ORed in; with false, it is masked out. Other bits stay as they are.
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, FLAGS_ISSET_ID, value);
    }

    @Override
    public void setFieldValue(_Fields field, Object value) {
        // Generic setter: null goes to the field's unset method, and anything else is cast to the
        // field's declared type. A wrong type throws ClassCastException, and FLAGS needs an
        // Integer, not a Long or Short. A null field argument makes the enum switch throw
        // NullPointerException.
        switch (field) {
        case NODE_POWER_STATE:
            if (value == null) {
                unsetNodePowerState();
            } else {
                setNodePowerState((Map<Byte, Byte>) value);
            }
            break;

        case NODE_CURRENT:
            if (value == null) {
                unsetNodeCurrent();
            } else {
                setNodeCurrent((Map<Byte, Double>) value);
            }
            break;

        case VOLTAGES:
            if (value == null) {
                unsetVoltages();
            } else {
                setVoltages((List<Double>) value);
            }
            break;

        case CURRENTS:
            if (value == null) {
                unsetCurrents();
            } else {
                setCurrents((List<Double>) value);
            }
            break;

        case TEMPERATURES:
            if (value == null) {
                unsetTemperatures();
            } else {
                setTemperatures((List<Double>) value);
            }
            break;

        case FLAGS:
            if (value == null) {
                unsetFlags();
            } else {
                // Unboxing the Integer and calling setFlags also marks the bit; null never reaches
                // this branch.
                setFlags((Integer) value);
            }
            break;

        }
    }

    @Override
    public Object getFieldValue(_Fields field) {
        // Collections come back live, not copied. FLAGS is autoboxed and returned even when unset,
        // so this method alone cannot tell absent from 0.
        switch (field) {
        case NODE_POWER_STATE:
            return getNodePowerState();

        case NODE_CURRENT:
            return getNodeCurrent();

        case VOLTAGES:
            return getVoltages();

        case CURRENTS:
            return getCurrents();

        case TEMPERATURES:
            return getTemperatures();

        case FLAGS:
            return getFlags();

        }
        // Reached only if a constant added to _Fields has no case in this switch.
        throw new IllegalStateException();
    }

    /**
     * Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise
     */
    @Override
    public boolean isSet(_Fields field) {
        // Unlike getFieldValue and setFieldValue, this method rejects a null field with
        // IllegalArgumentException before reaching the switch.
        if (field == null) {
            throw new IllegalArgumentException();
        }

        switch (field) {
        case NODE_POWER_STATE:
            return isSetNodePowerState();
        case NODE_CURRENT:
            return isSetNodeCurrent();
        case VOLTAGES:
            return isSetVoltages();
        case CURRENTS:
            return isSetCurrents();
        case TEMPERATURES:
            return isSetTemperatures();
        case FLAGS:
            return isSetFlags();
        }
        throw new IllegalStateException();
    }

    @Override
    public boolean equals(Object that) {
        // Passes instances of this class or a subclass to the typed overload; anything else,
        // including null, is unequal.
        if (that == null)
            return false;
        if (that instanceof BaseboardMonitoringData)
            return this.equals((BaseboardMonitoringData) that);
        return false;
    }

    public boolean equals(BaseboardMonitoringData that) {
        if (that == null)
            return false;
        // The same object short-circuits to true before any field is examined.
        if (this == that)
            return true;

        // For each collection: two unset fields match, and exactly one set field means unequal.
        // When both are set, contents are compared with the collection's own equals, so an empty
        // list and null differ. List equality uses Double.equals, so NaN matches NaN and 0.0 does
        // not match -0.0.
        boolean this_present_nodePowerState = true && this.isSetNodePowerState();
        boolean that_present_nodePowerState = true && that.isSetNodePowerState();
        if (this_present_nodePowerState || that_present_nodePowerState) {
            if (!(this_present_nodePowerState && that_present_nodePowerState))
                return false;
            // Map equality ignores insertion order, so {1=2, 3=4} equals {3=4, 1=2}.
            if (!this.nodePowerState.equals(that.nodePowerState))
                return false;
        }

        boolean this_present_nodeCurrent = true && this.isSetNodeCurrent();
        boolean that_present_nodeCurrent = true && that.isSetNodeCurrent();
        if (this_present_nodeCurrent || that_present_nodeCurrent) {
            if (!(this_present_nodeCurrent && that_present_nodeCurrent))
                return false;
            if (!this.nodeCurrent.equals(that.nodeCurrent))
                return false;
        }

        boolean this_present_voltages = true && this.isSetVoltages();
        boolean that_present_voltages = true && that.isSetVoltages();
        if (this_present_voltages || that_present_voltages) {
            if (!(this_present_voltages && that_present_voltages))
                return false;
            if (!this.voltages.equals(that.voltages))
                return false;
        }

        boolean this_present_currents = true && this.isSetCurrents();
        boolean that_present_currents = true && that.isSetCurrents();
        if (this_present_currents || that_present_currents) {
            if (!(this_present_currents && that_present_currents))
                return false;
            if (!this.currents.equals(that.currents))
                return false;
        }

        boolean this_present_temperatures = true && this.isSetTemperatures();
        boolean that_present_temperatures = true && that.isSetTemperatures();
        if (this_present_temperatures || that_present_temperatures) {
            if (!(this_present_temperatures && that_present_temperatures))
                return false;
            if (!this.temperatures.equals(that.temperatures))
                return false;
        }

        // Both presence values are fixed to true, so flags is always compared by value and its bit
        // is ignored; an instance with flags unset at 0 equals one with flags set to 0.
        boolean this_present_flags = true;
        boolean that_present_flags = true;
        if (this_present_flags || that_present_flags) {
            if (!(this_present_flags && that_present_flags))
                return false;
            if (this.flags != that.flags)
                return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Fields are mixed in order, and each step multiplies the running value by 8191. Each
        // collection adds 131071 if set or 524287 if not, plus its own hash when set. For example,
        // a set but empty nodePowerState gives 1*8191+131071 = 139262, then 139262*8191+0. An
        // unset one gives 532478 and skips the second step, so null and empty hash differently.
        int hashCode = 1;

        hashCode = hashCode * 8191 + ((isSetNodePowerState()) ? 131071 : 524287);
        if (isSetNodePowerState())
            hashCode = hashCode * 8191 + nodePowerState.hashCode();

        // Steps can overflow and wrap as int: with both maps unset, 532478*8191+524287 =
        // 4362051585, which wraps to 67084289.
        hashCode = hashCode * 8191 + ((isSetNodeCurrent()) ? 131071 : 524287);
        if (isSetNodeCurrent())
            hashCode = hashCode * 8191 + nodeCurrent.hashCode();

        hashCode = hashCode * 8191 + ((isSetVoltages()) ? 131071 : 524287);
        if (isSetVoltages())
            hashCode = hashCode * 8191 + voltages.hashCode();

        hashCode = hashCode * 8191 + ((isSetCurrents()) ? 131071 : 524287);
        if (isSetCurrents())
            hashCode = hashCode * 8191 + currents.hashCode();

        hashCode = hashCode * 8191 + ((isSetTemperatures()) ? 131071 : 524287);
        if (isSetTemperatures())
            hashCode = hashCode * 8191 + temperatures.hashCode();

        // flags is added by value with no presence marker, consistent with equals() ignoring its
        // bit.
        hashCode = hashCode * 8191 + flags;

        return hashCode;
    }

    @Override
    public int compareTo(BaseboardMonitoringData other) {
        // Instances of different runtime classes are ordered by class name; a null argument throws
        // NullPointerException here.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        int lastComparison = 0;

        // Presence is compared first with Boolean ordering, where false sorts before true, so an
        // instance missing a field sorts ahead of one that has it. Values are compared only when
        // both have the field, and the first non-zero result decides.
        lastComparison = Boolean.valueOf(isSetNodePowerState()).compareTo(other.isSetNodePowerState());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetNodePowerState()) {
            // Ordering of maps and lists is delegated to Thrift's TBaseHelper.compareTo overloads.
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.nodePowerState, other.nodePowerState);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetNodeCurrent()).compareTo(other.isSetNodeCurrent());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetNodeCurrent()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.nodeCurrent, other.nodeCurrent);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetVoltages()).compareTo(other.isSetVoltages());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetVoltages()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.voltages, other.voltages);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetCurrents()).compareTo(other.isSetCurrents());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCurrents()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.currents, other.currents);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetTemperatures()).compareTo(other.isSetTemperatures());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetTemperatures()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.temperatures, other.temperatures);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetFlags()).compareTo(other.isSetFlags());
        if (lastComparison != 0) {
            return lastComparison;
        }
        // flags follows the same two-step pattern: its bit is compared first, and its value only
        // when both bits are set.
        if (isSetFlags()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.flags, other.flags);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    @Override
    public _Fields fieldForId(int fieldId) {
        // Delegates to the id lookup, so an unknown id yields null rather than an exception.
        return _Fields.findByThriftId(fieldId);
    }

    @Override
    public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
        // scheme() picks the decoder from the protocol, and the chosen scheme then fills this
        // instance in place.
        scheme(iprot).read(iprot, this);
    }

    @Override
    public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
        // Same dispatch as read(); the standard scheme validates before writing, and the tuple
        // scheme does not.
        scheme(oprot).write(oprot, this);
    }

    @Override
    public String toString() {
        // Builds a fixed-shape summary that lists every field, with null for unset collections,
        // for example BaseboardMonitoringData(nodePowerState:{1=0}, nodeCurrent:null,
        // voltages:[12.0], currents:[], temperatures:[], flags:0).
        StringBuilder sb = new StringBuilder("BaseboardMonitoringData(");
        boolean first = true;

        sb.append("nodePowerState:");
        if (this.nodePowerState == null) {
            sb.append("null");
        } else {
            sb.append(this.nodePowerState);
        }
        first = false;
        // A comma and space come before every field after the first one.
        if (!first)
            sb.append(", ");
        sb.append("nodeCurrent:");
        if (this.nodeCurrent == null) {
            sb.append("null");
        } else {
            sb.append(this.nodeCurrent);
        }
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("voltages:");
        if (this.voltages == null) {
            sb.append("null");
        } else {
            sb.append(this.voltages);
        }
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("currents:");
        if (this.currents == null) {
            sb.append("null");
        } else {
            sb.append(this.currents);
        }
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("temperatures:");
        if (this.temperatures == null) {
            sb.append("null");
        } else {
            sb.append(this.temperatures);
        }
        first = false;
        if (!first)
            sb.append(", ");
        sb.append("flags:");
        // The value is printed even when flags is unset.
        sb.append(this.flags);
        first = false;
        sb.append(")");
        return sb.toString();
    }

    // Checks only the five collection fields, in declaration order, and reports the first null one
    // together with the struct's text. Empty collections pass. flags is a primitive and always has
    // a value, so the standard read checks its presence instead.
    public void validate() throws org.apache.thrift.TException {
        // check for required fields
        if (nodePowerState == null) {
            throw new org.apache.thrift.protocol.TProtocolException("Required field 'nodePowerState' was not present! Struct: "
                    + toString());
        }
        if (nodeCurrent == null) {
            throw new org.apache.thrift.protocol.TProtocolException("Required field 'nodeCurrent' was not present! Struct: "
                    + toString());
        }
        if (voltages == null) {
            throw new org.apache.thrift.protocol.TProtocolException("Required field 'voltages' was not present! Struct: "
                    + toString());
        }
        if (currents == null) {
            throw new org.apache.thrift.protocol.TProtocolException("Required field 'currents' was not present! Struct: "
                    + toString());
        }
        if (temperatures == null) {
            throw new org.apache.thrift.protocol.TProtocolException("Required field 'temperatures' was not present! Struct: "
                    + toString());
        }
    }

    // Java serialization writes the struct through the compact protocol, which takes the standard
    // scheme path, so validate() runs first and a null collection surfaces as an IOException
    // wrapping the TException.
    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        try {
            write(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(out)));
        } catch (org.apache.thrift.TException te) {
            throw new java.io.IOException(te);
        }
    }

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        try {
            // deserialization bypasses the default constructor, so reset the isset bits here
            __isset_bitfield = 0;
            // Reads back what writeObject produced through the same protocol, so missing required
            // fields again raise an IOException.
            read(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(in)));
        } catch (org.apache.thrift.TException te) {
            throw new java.io.IOException(te);
        }
    }

    // Factory handed to scheme(); each call returns a new scheme instance.
    private static class BaseboardMonitoringDataStandardSchemeFactory implements SchemeFactory {
        @Override
        public BaseboardMonitoringDataStandardScheme getScheme() {
            return new BaseboardMonitoringDataStandardScheme();
        }
    }

    // Tagged encoding: each field carries its id and type, so a reader accepts fields in any order
    // and skips ones it does not know.
    private static class BaseboardMonitoringDataStandardScheme extends StandardScheme<BaseboardMonitoringData> {

        @Override
        public void read(org.apache.thrift.protocol.TProtocol iprot, BaseboardMonitoringData struct) throws org.apache.thrift.TException {
            org.apache.thrift.protocol.TField schemeField;
            // Reads field headers until the STOP marker. Fields already present on struct are not
            // cleared first, so reading into a filled instance keeps old values for any field the
            // stream omits.
            iprot.readStructBegin();
            while (true) {
                schemeField = iprot.readFieldBegin();
                if (schemeField.type == org.apache.thrift.protocol.TType.STOP) {
                    break;
                }
                // Known ids with the expected type are decoded. A known id with a different type,
                // and any unknown id, is skipped whole and leaves that field unchanged. A repeated
                // id overwrites the earlier value.
                switch (schemeField.id) {
                case 1: // NODE_POWER_STATE
                    if (schemeField.type == org.apache.thrift.protocol.TType.MAP) {
                        {
                            org.apache.thrift.protocol.TMap _map196 = iprot.readMapBegin();
                            // A capacity of twice the entry count keeps HashMap's 0.75 load factor
                            // from forcing a resize while filling; for example, 3 entries ask for
                            // 6, which HashMap rounds up to 8, with room for 6 entries.
                            struct.nodePowerState = new HashMap<Byte, Byte>(2 * _map196.size);
                            for (int _i197 = 0; _i197 < _map196.size; ++_i197) {
                                byte _key198;
                                byte _val199;
                                _key198 = iprot.readByte();
                                _val199 = iprot.readByte();
                                // A duplicate key in the stream replaces the earlier value, so the
                                // map can end up smaller than the announced count.
                                struct.nodePowerState.put(_key198, _val199);
                            }
                            iprot.readMapEnd();
                        }
                        // For a reference field this has no effect; the map became present when it
                        // was assigned above.
                        struct.setNodePowerStateIsSet(true);
                    } else {
                        org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 2: // NODE_CURRENT
                    if (schemeField.type == org.apache.thrift.protocol.TType.MAP) {
                        {
                            org.apache.thrift.protocol.TMap _map200 = iprot.readMapBegin();
                            struct.nodeCurrent = new HashMap<Byte, Double>(2 * _map200.size);
                            for (int _i201 = 0; _i201 < _map200.size; ++_i201) {
                                byte _key202;
                                double _val203;
                                _key202 = iprot.readByte();
                                _val203 = iprot.readDouble();
                                struct.nodeCurrent.put(_key202, _val203);
                            }
                            iprot.readMapEnd();
                        }
                        struct.setNodeCurrentIsSet(true);
                    } else {
                        org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 3: // VOLTAGES
                    if (schemeField.type == org.apache.thrift.protocol.TType.LIST) {
                        {
                            org.apache.thrift.protocol.TList _list204 = iprot.readListBegin();
                            // Presized to the announced count, so adding the elements does not
                            // grow the list.
                            struct.voltages = new ArrayList<Double>(_list204.size);
                            for (int _i205 = 0; _i205 < _list204.size; ++_i205) {
                                double _elem206;
                                _elem206 = iprot.readDouble();
                                struct.voltages.add(_elem206);
                            }
                            iprot.readListEnd();
                        }
                        struct.setVoltagesIsSet(true);
                    } else {
                        org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 4: // CURRENTS
                    if (schemeField.type == org.apache.thrift.protocol.TType.LIST) {
                        {
                            org.apache.thrift.protocol.TList _list207 = iprot.readListBegin();
                            struct.currents = new ArrayList<Double>(_list207.size);
                            for (int _i208 = 0; _i208 < _list207.size; ++_i208) {
                                double _elem209;
                                _elem209 = iprot.readDouble();
                                struct.currents.add(_elem209);
                            }
                            iprot.readListEnd();
                        }
                        struct.setCurrentsIsSet(true);
                    } else {
                        org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 5: // TEMPERATURES
                    if (schemeField.type == org.apache.thrift.protocol.TType.LIST) {
                        {
                            org.apache.thrift.protocol.TList _list210 = iprot.readListBegin();
                            struct.temperatures = new ArrayList<Double>(_list210.size);
                            for (int _i211 = 0; _i211 < _list210.size; ++_i211) {
                                double _elem212;
                                _elem212 = iprot.readDouble();
                                struct.temperatures.add(_elem212);
                            }
                            iprot.readListEnd();
                        }
                        struct.setTemperaturesIsSet(true);
                    } else {
                        org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 6: // FLAGS
                    if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
                        // This is the only point where the standard read sets the flags bit; if
                        // the stream has no field 6 of type I32, the check after the loop throws.
                        struct.flags = iprot.readI32();
                        struct.setFlagsIsSet(true);
                    } else {
                        org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                default:
                    org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();

            // check for required fields of primitive type, which can't be checked in the validate method
            if (!struct.isSetFlags()) {
                throw new org.apache.thrift.protocol.TProtocolException("Required field 'flags' was not found in serialized data! Struct: "
                        + toString());
            }
            // validate() then rejects any null collection, so a read that returns normally leaves
            // all six fields present.
            struct.validate();
        }

        @Override
        public void write(org.apache.thrift.protocol.TProtocol oprot, BaseboardMonitoringData struct) throws org.apache.thrift.TException {
            // Validation comes before anything is written, so an instance with a null collection
            // throws without emitting a partial struct.
            struct.validate();

            oprot.writeStructBegin(STRUCT_DESC);
            // After validate() these null checks always pass, and the fields go out in id order 1
            // to 6.
            if (struct.nodePowerState != null) {
                oprot.writeFieldBegin(NODE_POWER_STATE_FIELD_DESC);
                {
                    // The map header gives the key type, the value type and the entry count, which
                    // the reader uses to bound its loop.
                    oprot.writeMapBegin(new org.apache.thrift.protocol.TMap(org.apache.thrift.protocol.TType.BYTE,
                            org.apache.thrift.protocol.TType.BYTE, struct.nodePowerState.size()));
                    // Entries are written in HashMap iteration order; the reader rebuilds a map,
                    // so that order does not affect the result.
                    for (Map.Entry<Byte, Byte> _iter213 : struct.nodePowerState.entrySet()) {
                        oprot.writeByte(_iter213.getKey());
                        oprot.writeByte(_iter213.getValue());
                    }
                    oprot.writeMapEnd();
                }
                oprot.writeFieldEnd();
            }
            if (struct.nodeCurrent != null) {
                oprot.writeFieldBegin(NODE_CURRENT_FIELD_DESC);
                {
                    oprot.writeMapBegin(new org.apache.thrift.protocol.TMap(org.apache.thrift.protocol.TType.BYTE,
                            org.apache.thrift.protocol.TType.DOUBLE, struct.nodeCurrent.size()));
                    for (Map.Entry<Byte, Double> _iter214 : struct.nodeCurrent.entrySet()) {
                        oprot.writeByte(_iter214.getKey());
                        oprot.writeDouble(_iter214.getValue());
                    }
                    oprot.writeMapEnd();
                }
                oprot.writeFieldEnd();
            }
            if (struct.voltages != null) {
                oprot.writeFieldBegin(VOLTAGES_FIELD_DESC);
                {
                    oprot.writeListBegin(new org.apache.thrift.protocol.TList(org.apache.thrift.protocol.TType.DOUBLE, struct.voltages
                            .size()));
                    for (double _iter215 : struct.voltages) {
                        oprot.writeDouble(_iter215);
                    }
                    oprot.writeListEnd();
                }
                oprot.writeFieldEnd();
            }
            if (struct.currents != null) {
                oprot.writeFieldBegin(CURRENTS_FIELD_DESC);
                {
                    oprot.writeListBegin(new org.apache.thrift.protocol.TList(org.apache.thrift.protocol.TType.DOUBLE, struct.currents
                            .size()));
                    for (double _iter216 : struct.currents) {
                        oprot.writeDouble(_iter216);
                    }
                    oprot.writeListEnd();
                }
                oprot.writeFieldEnd();
            }
            if (struct.temperatures != null) {
                oprot.writeFieldBegin(TEMPERATURES_FIELD_DESC);
                {
                    oprot.writeListBegin(new org.apache.thrift.protocol.TList(org.apache.thrift.protocol.TType.DOUBLE, struct.temperatures
                            .size()));
                    for (double _iter217 : struct.temperatures) {
                        oprot.writeDouble(_iter217);
                    }
                    oprot.writeListEnd();
                }
                oprot.writeFieldEnd();
            }
            // flags is written whether or not its bit is set, since the primitive always holds a
            // value.
            oprot.writeFieldBegin(FLAGS_FIELD_DESC);
            oprot.writeI32(struct.flags);
            oprot.writeFieldEnd();
            // The STOP marker is what ends the field loop in the standard read.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    private static class BaseboardMonitoringDataTupleSchemeFactory implements SchemeFactory {
        @Override
        public BaseboardMonitoringDataTupleScheme getScheme() {
            return new BaseboardMonitoringDataTupleScheme();
        }
    }

    // Positional encoding with no field ids, types or STOP marker: each field is written in a
    // fixed order, so writer and reader must use the same layout. Both ends assume all six fields
    // are present.
    private static class BaseboardMonitoringDataTupleScheme extends TupleScheme<BaseboardMonitoringData> {

        @Override
        public void write(org.apache.thrift.protocol.TProtocol prot, BaseboardMonitoringData struct) throws org.apache.thrift.TException {
            // Requires a TTupleProtocol; any other protocol reaching this point fails the cast
            // with ClassCastException.
            TTupleProtocol oprot = (TTupleProtocol) prot;
            {
                // Each collection is written as an i32 count followed by its elements. This write
                // does not call validate(), so a null collection throws NullPointerException at
                // size().
                oprot.writeI32(struct.nodePowerState.size());
                for (Map.Entry<Byte, Byte> _iter218 : struct.nodePowerState.entrySet()) {
                    oprot.writeByte(_iter218.getKey());
                    oprot.writeByte(_iter218.getValue());
                }
            }
            {
                oprot.writeI32(struct.nodeCurrent.size());
                for (Map.Entry<Byte, Double> _iter219 : struct.nodeCurrent.entrySet()) {
                    oprot.writeByte(_iter219.getKey());
                    oprot.writeDouble(_iter219.getValue());
                }
            }
            {
                oprot.writeI32(struct.voltages.size());
                for (double _iter220 : struct.voltages) {
                    oprot.writeDouble(_iter220);
                }
            }
            {
                oprot.writeI32(struct.currents.size());
                for (double _iter221 : struct.currents) {
                    oprot.writeDouble(_iter221);
                }
            }
            {
                oprot.writeI32(struct.temperatures.size());
                for (double _iter222 : struct.temperatures) {
                    oprot.writeDouble(_iter222);
                }
            }
            // flags is written last and as-is, whether set or not.
            oprot.writeI32(struct.flags);
        }

        @Override
        public void read(org.apache.thrift.protocol.TProtocol prot, BaseboardMonitoringData struct) throws org.apache.thrift.TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            {
                // The count is read as an i32 and wrapped in a TMap only to carry it; the key and
                // value types are fixed here, not read from the stream.
                org.apache.thrift.protocol.TMap _map223 = new org.apache.thrift.protocol.TMap(org.apache.thrift.protocol.TType.BYTE,
                        org.apache.thrift.protocol.TType.BYTE, iprot.readI32());
                struct.nodePowerState = new HashMap<Byte, Byte>(2 * _map223.size);
                for (int _i224 = 0; _i224 < _map223.size; ++_i224) {
                    byte _key225;
                    byte _val226;
                    _key225 = iprot.readByte();
                    _val226 = iprot.readByte();
                    struct.nodePowerState.put(_key225, _val226);
                }
            }
            // These calls change nothing for collections, which became set when assigned. Reading
            // the fields in exactly the write order is what puts each value into the right field.
            struct.setNodePowerStateIsSet(true);
            {
                org.apache.thrift.protocol.TMap _map227 = new org.apache.thrift.protocol.TMap(org.apache.thrift.protocol.TType.BYTE,
                        org.apache.thrift.protocol.TType.DOUBLE, iprot.readI32());
                struct.nodeCurrent = new HashMap<Byte, Double>(2 * _map227.size);
                for (int _i228 = 0; _i228 < _map227.size; ++_i228) {
                    byte _key229;
                    double _val230;
                    _key229 = iprot.readByte();
                    _val230 = iprot.readDouble();
                    struct.nodeCurrent.put(_key229, _val230);
                }
            }
            struct.setNodeCurrentIsSet(true);
            {
                org.apache.thrift.protocol.TList _list231 = new org.apache.thrift.protocol.TList(org.apache.thrift.protocol.TType.DOUBLE,
                        iprot.readI32());
                struct.voltages = new ArrayList<Double>(_list231.size);
                for (int _i232 = 0; _i232 < _list231.size; ++_i232) {
                    double _elem233;
                    _elem233 = iprot.readDouble();
                    struct.voltages.add(_elem233);
                }
            }
            struct.setVoltagesIsSet(true);
            {
                org.apache.thrift.protocol.TList _list234 = new org.apache.thrift.protocol.TList(org.apache.thrift.protocol.TType.DOUBLE,
                        iprot.readI32());
                struct.currents = new ArrayList<Double>(_list234.size);
                for (int _i235 = 0; _i235 < _list234.size; ++_i235) {
                    double _elem236;
                    _elem236 = iprot.readDouble();
                    struct.currents.add(_elem236);
                }
            }
            struct.setCurrentsIsSet(true);
            {
                org.apache.thrift.protocol.TList _list237 = new org.apache.thrift.protocol.TList(org.apache.thrift.protocol.TType.DOUBLE,
                        iprot.readI32());
                struct.temperatures = new ArrayList<Double>(_list237.size);
                for (int _i238 = 0; _i238 < _list237.size; ++_i238) {
                    double _elem239;
                    _elem239 = iprot.readDouble();
                    struct.temperatures.add(_elem239);
                }
            }
            struct.setTemperaturesIsSet(true);
            // flags is read last and its bit is set explicitly, so isSetFlags and compareTo see it
            // as present after a tuple read; no validate() call runs on this path.
            struct.flags = iprot.readI32();
            struct.setFlagsIsSet(true);
        }
    }

    /**
     * Standard scheme for protocols using the standard scheme, tuple scheme for all others.
     */
    private static <S extends IScheme> S scheme(org.apache.thrift.protocol.TProtocol proto) {
        // Asks the protocol which scheme class it uses: StandardScheme selects the tagged scheme,
        // and anything else selects the tuple scheme. The unchecked cast lets read() and write()
        // call the result with this struct's type.
        return (S) (StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY)
                .getScheme();
    }

}
