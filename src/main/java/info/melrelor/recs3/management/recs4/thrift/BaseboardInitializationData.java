/*
 * Holds a record of three version bytes, a PCB revision, a build name, a board type, a slot count
 * and a map from byte keys to module types, and converts it to and from Apache Thrift protocols.
 * Five byte fields record whether they were assigned through bits in one shared byte, while the
 * string, enum and map fields count as assigned when non-null. Reading and writing go through
 * scheme(), which hands the work to either a field-tagged standard scheme or a positional tuple
 * scheme, depending on the protocol. On the standard path, writing calls validate before emitting
 * anything, and reading checks the five bit flags and then calls validate once the stop marker is
 * reached. Java serialization is routed through the same read and write using a compact protocol.
 */
package info.melrelor.recs3.management.recs4.thrift;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

public class BaseboardInitializationData implements org.apache.thrift.TBase<BaseboardInitializationData, BaseboardInitializationData._Fields>, java.io.Serializable, Cloneable, Comparable<BaseboardInitializationData> {
  /**
   * Struct descriptor passed to writeStructBegin by the standard scheme; the tuple scheme writes
   * no struct header at all.
   */
  private static final org.apache.thrift.protocol.TStruct STRUCT_DESC = new org.apache.thrift.protocol.TStruct("BaseboardInitializationData");

  /**
   * Each descriptor pairs a wire name with a wire type and a numeric id; the standard reader
   * matches incoming ids 1 to 8 against these same numbers, so an id changed here must also change
   * in _Fields and in the read switch.
   */
  private static final org.apache.thrift.protocol.TField VERSION_MAJOR_FIELD_DESC = new org.apache.thrift.protocol.TField("versionMajor", org.apache.thrift.protocol.TType.BYTE, (short)1);
  private static final org.apache.thrift.protocol.TField VERSION_MINOR_FIELD_DESC = new org.apache.thrift.protocol.TField("versionMinor", org.apache.thrift.protocol.TType.BYTE, (short)2);
  private static final org.apache.thrift.protocol.TField VERSION_REVISION_FIELD_DESC = new org.apache.thrift.protocol.TField("versionRevision", org.apache.thrift.protocol.TType.BYTE, (short)3);
  private static final org.apache.thrift.protocol.TField PCB_REVISION_FIELD_DESC = new org.apache.thrift.protocol.TField("pcbRevision", org.apache.thrift.protocol.TType.BYTE, (short)4);
  private static final org.apache.thrift.protocol.TField BUILD_NAME_FIELD_DESC = new org.apache.thrift.protocol.TField("buildName", org.apache.thrift.protocol.TType.STRING, (short)5);
  /**
   * The board type travels as an I32, the number returned by the enum's getValue(), not as its
   * name.
   */
  private static final org.apache.thrift.protocol.TField BASEBOARD_TYPE_FIELD_DESC = new org.apache.thrift.protocol.TField("baseboardType", org.apache.thrift.protocol.TType.I32, (short)6);
  private static final org.apache.thrift.protocol.TField NR_SLOTS_FIELD_DESC = new org.apache.thrift.protocol.TField("nrSlots", org.apache.thrift.protocol.TType.BYTE, (short)7);
  /**
   * Only the outer type MAP is recorded here; the key and value types, BYTE and I32, are announced
   * separately by writeMapBegin.
   */
  private static final org.apache.thrift.protocol.TField MODULES_PRESENT_FIELD_DESC = new org.apache.thrift.protocol.TField("modulesPresent", org.apache.thrift.protocol.TType.MAP, (short)8);

  /**
   * Both factories are shared constants; scheme() asks one of them for a fresh scheme object on
   * every read or write call.
   */
  private static final org.apache.thrift.scheme.SchemeFactory STANDARD_SCHEME_FACTORY = new BaseboardInitializationDataStandardSchemeFactory();
  private static final org.apache.thrift.scheme.SchemeFactory TUPLE_SCHEME_FACTORY = new BaseboardInitializationDataTupleSchemeFactory();

  /**
   * The five byte fields default to 0, and an assigned 0 can only be told apart from an unassigned
   * one through the matching bit in __isset_bitfield.
   */
  public byte versionMajor; // required
  public byte versionMinor; // required
  public byte versionRevision; // required
  public byte pcbRevision; // required
  /**
   * Null means unset for this field, as it does for baseboardType and modulesPresent; validate
   * rejects any of these three being null.
   */
  public String buildName; // required
  /**
   * 
   * @see BaseboardType
   */
  public BaseboardType baseboardType; // required
  public byte nrSlots; // required
  /**
   * Keys are single bytes and values are ModuleType constants; both writers send each value as the
   * I32 from its getValue().
   */
  public Map<Byte,ModuleType> modulesPresent; // required

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements org.apache.thrift.TFieldIdEnum {
    /**
     * Each constant carries the Thrift id and the wire name used by the field descriptors above;
     * findByThriftId and findByName map back to these constants.
     */
    VERSION_MAJOR((short)1, "versionMajor"),
    VERSION_MINOR((short)2, "versionMinor"),
    VERSION_REVISION((short)3, "versionRevision"),
    PCB_REVISION((short)4, "pcbRevision"),
    BUILD_NAME((short)5, "buildName"),
    /**
     * 
     * @see BaseboardType
     */
    BASEBOARD_TYPE((short)6, "baseboardType"),
    NR_SLOTS((short)7, "nrSlots"),
    MODULES_PRESENT((short)8, "modulesPresent");

    /**
     * Filled once by the static block below from every constant, keyed by wire name, and never
     * changed afterwards.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Any id outside 1 to 8, including 0 and negative ids, falls to the default and yields null,
      // which fieldForId passes on unchanged.
      switch(fieldId) {
        case 1: // VERSION_MAJOR
          return VERSION_MAJOR;
        case 2: // VERSION_MINOR
          return VERSION_MINOR;
        case 3: // VERSION_REVISION
          return VERSION_REVISION;
        case 4: // PCB_REVISION
          return PCB_REVISION;
        case 5: // BUILD_NAME
          return BUILD_NAME;
        case 6: // BASEBOARD_TYPE
          return BASEBOARD_TYPE;
        case 7: // NR_SLOTS
          return NR_SLOTS;
        case 8: // MODULES_PRESENT
          return MODULES_PRESENT;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // Same lookup as findByThriftId, but an unknown id such as 9 ends in
      // IllegalArgumentException instead of a null result.
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      // The match on the wire name is exact and case-sensitive, so "versionMajor" finds
      // VERSION_MAJOR while "VersionMajor" gives null.
      return byName.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  // isset id assignments
  private static final int __VERSIONMAJOR_ISSET_ID = 0;
  private static final int __VERSIONMINOR_ISSET_ID = 1;
  private static final int __VERSIONREVISION_ISSET_ID = 2;
  private static final int __PCBREVISION_ISSET_ID = 3;
  private static final int __NRSLOTS_ISSET_ID = 4;
  /**
   * Bits 0 to 4 record whether versionMajor, versionMinor, versionRevision, pcbRevision and
   * nrSlots were assigned. For example, after setting only versionMinor and nrSlots the byte holds
   * binary 10010, which is 18, and the three top bits stay unused.
   */
  private byte __isset_bitfield = 0;
  /**
   * Records each field's name, requirement level and value type; all eight fields are marked
   * REQUIRED.
   */
  public static final Map<_Fields, org.apache.thrift.meta_data.FieldMetaData> metaDataMap;
  static {
    // An EnumMap keeps its entries in _Fields declaration order, which here matches field id order
    // 1 to 8.
    Map<_Fields, org.apache.thrift.meta_data.FieldMetaData> tmpMap = new EnumMap<_Fields, org.apache.thrift.meta_data.FieldMetaData>(_Fields.class);
    tmpMap.put(_Fields.VERSION_MAJOR, new org.apache.thrift.meta_data.FieldMetaData("versionMajor", org.apache.thrift.TFieldRequirementType.REQUIRED, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.BYTE)));
    tmpMap.put(_Fields.VERSION_MINOR, new org.apache.thrift.meta_data.FieldMetaData("versionMinor", org.apache.thrift.TFieldRequirementType.REQUIRED, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.BYTE)));
    tmpMap.put(_Fields.VERSION_REVISION, new org.apache.thrift.meta_data.FieldMetaData("versionRevision", org.apache.thrift.TFieldRequirementType.REQUIRED, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.BYTE)));
    tmpMap.put(_Fields.PCB_REVISION, new org.apache.thrift.meta_data.FieldMetaData("pcbRevision", org.apache.thrift.TFieldRequirementType.REQUIRED, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.BYTE)));
    tmpMap.put(_Fields.BUILD_NAME, new org.apache.thrift.meta_data.FieldMetaData("buildName", org.apache.thrift.TFieldRequirementType.REQUIRED, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.STRING)));
    tmpMap.put(_Fields.BASEBOARD_TYPE, new org.apache.thrift.meta_data.FieldMetaData("baseboardType", org.apache.thrift.TFieldRequirementType.REQUIRED, 
        new org.apache.thrift.meta_data.EnumMetaData(org.apache.thrift.protocol.TType.ENUM, BaseboardType.class)));
    tmpMap.put(_Fields.NR_SLOTS, new org.apache.thrift.meta_data.FieldMetaData("nrSlots", org.apache.thrift.TFieldRequirementType.REQUIRED, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.BYTE)));
    tmpMap.put(_Fields.MODULES_PRESENT, new org.apache.thrift.meta_data.FieldMetaData("modulesPresent", org.apache.thrift.TFieldRequirementType.REQUIRED, 
        new org.apache.thrift.meta_data.MapMetaData(org.apache.thrift.protocol.TType.MAP, 
            new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.BYTE), 
            new org.apache.thrift.meta_data.EnumMetaData(org.apache.thrift.protocol.TType.ENUM, ModuleType.class))));
    // The map is wrapped read-only before it is published, then registered with Thrift's global
    // struct metadata registry under this class, where FieldMetaData.getStructMetaDataMap can find
    // it.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    org.apache.thrift.meta_data.FieldMetaData.addStructMetaDataMap(BaseboardInitializationData.class, metaDataMap);
  }

  /**
   * Leaves every byte field at 0 with its bit clear and every object field null, so validate fails
   * until the three object fields are filled in.
   */
  public BaseboardInitializationData() {
  }

  public BaseboardInitializationData(
    byte versionMajor,
    byte versionMinor,
    byte versionRevision,
    byte pcbRevision,
    String buildName,
    BaseboardType baseboardType,
    byte nrSlots,
    Map<Byte,ModuleType> modulesPresent)
  {
    // Each byte field is marked assigned, while the object fields count as assigned only if the
    // values passed in are non-null. The map is stored by reference, so later changes to the
    // caller's map show through here.
    this();
    this.versionMajor = versionMajor;
    setVersionMajorIsSet(true);
    this.versionMinor = versionMinor;
    setVersionMinorIsSet(true);
    this.versionRevision = versionRevision;
    setVersionRevisionIsSet(true);
    this.pcbRevision = pcbRevision;
    setPcbRevisionIsSet(true);
    this.buildName = buildName;
    this.baseboardType = baseboardType;
    this.nrSlots = nrSlots;
    setNrSlotsIsSet(true);
    this.modulesPresent = modulesPresent;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public BaseboardInitializationData(BaseboardInitializationData other) {
    // The bitfield is copied whole, so each byte field keeps exactly the assigned state it had in
    // other.
    __isset_bitfield = other.__isset_bitfield;
    this.versionMajor = other.versionMajor;
    this.versionMinor = other.versionMinor;
    this.versionRevision = other.versionRevision;
    this.pcbRevision = other.pcbRevision;
    // A null field in other stays null here; strings and enum constants are shared directly rather
    // than duplicated.
    if (other.isSetBuildName()) {
      this.buildName = other.buildName;
    }
    if (other.isSetBaseboardType()) {
      this.baseboardType = other.baseboardType;
    }
    this.nrSlots = other.nrSlots;
    if (other.isSetModulesPresent()) {
      // A new HashMap is built so that adding or removing entries on either copy leaves the other
      // alone; the keys and enum values themselves are placed in it as they are.
      Map<Byte,ModuleType> __this__modulesPresent = new HashMap<Byte,ModuleType>(other.modulesPresent.size());
      for (Map.Entry<Byte, ModuleType> other_element : other.modulesPresent.entrySet()) {

        Byte other_element_key = other_element.getKey();
        ModuleType other_element_value = other_element.getValue();

        Byte __this__modulesPresent_copy_key = other_element_key;

        ModuleType __this__modulesPresent_copy_value = other_element_value;

        __this__modulesPresent.put(__this__modulesPresent_copy_key, __this__modulesPresent_copy_value);
      }
      this.modulesPresent = __this__modulesPresent;
    }
  }

  /**
   * Delegates to the copy constructor, so it follows the same rules for unset fields and for the
   * map.
   */
  public BaseboardInitializationData deepCopy() {
    return new BaseboardInitializationData(this);
  }

  @Override
  public void clear() {
    // Each byte field has its bit cleared and its value zeroed, so both isSet and the raw value
    // read the same as after the no-argument constructor.
    setVersionMajorIsSet(false);
    this.versionMajor = 0;
    setVersionMinorIsSet(false);
    this.versionMinor = 0;
    setVersionRevisionIsSet(false);
    this.versionRevision = 0;
    setPcbRevisionIsSet(false);
    this.pcbRevision = 0;
    this.buildName = null;
    this.baseboardType = null;
    setNrSlotsIsSet(false);
    this.nrSlots = 0;
    this.modulesPresent = null;
  }

  public byte getVersionMajor() {
    return this.versionMajor;
  }

  /**
   * Returns this so that calls can be chained, for example new
   * BaseboardInitializationData().setVersionMajor((byte)1).setVersionMinor((byte)2), which leaves
   * bits 0 and 1 set.
   */
  public BaseboardInitializationData setVersionMajor(byte versionMajor) {
    this.versionMajor = versionMajor;
    setVersionMajorIsSet(true);
    return this;
  }

  public void unsetVersionMajor() {
    // Only the flag bit is cleared; versionMajor keeps its old value, and getVersionMajor still
    // returns it.
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __VERSIONMAJOR_ISSET_ID);
  }

  /** Returns true if field versionMajor is set (has been assigned a value) and false otherwise */
  public boolean isSetVersionMajor() {
    return EncodingUtils.testBit(__isset_bitfield, __VERSIONMAJOR_ISSET_ID);
  }

  public void setVersionMajorIsSet(boolean value) {
    // Passing false has the same effect as unsetVersionMajor; passing true marks the current value
    // as assigned without changing it.
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __VERSIONMAJOR_ISSET_ID, value);
  }

  public byte getVersionMinor() {
    return this.versionMinor;
  }

  public BaseboardInitializationData setVersionMinor(byte versionMinor) {
    this.versionMinor = versionMinor;
    setVersionMinorIsSet(true);
    return this;
  }

  public void unsetVersionMinor() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __VERSIONMINOR_ISSET_ID);
  }

  /** Returns true if field versionMinor is set (has been assigned a value) and false otherwise */
  public boolean isSetVersionMinor() {
    return EncodingUtils.testBit(__isset_bitfield, __VERSIONMINOR_ISSET_ID);
  }

  public void setVersionMinorIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __VERSIONMINOR_ISSET_ID, value);
  }

  public byte getVersionRevision() {
    return this.versionRevision;
  }

  public BaseboardInitializationData setVersionRevision(byte versionRevision) {
    this.versionRevision = versionRevision;
    setVersionRevisionIsSet(true);
    return this;
  }

  public void unsetVersionRevision() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __VERSIONREVISION_ISSET_ID);
  }

  /** Returns true if field versionRevision is set (has been assigned a value) and false otherwise */
  public boolean isSetVersionRevision() {
    return EncodingUtils.testBit(__isset_bitfield, __VERSIONREVISION_ISSET_ID);
  }

  public void setVersionRevisionIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __VERSIONREVISION_ISSET_ID, value);
  }

  public byte getPcbRevision() {
    return this.pcbRevision;
  }

  public BaseboardInitializationData setPcbRevision(byte pcbRevision) {
    this.pcbRevision = pcbRevision;
    setPcbRevisionIsSet(true);
    return this;
  }

  public void unsetPcbRevision() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __PCBREVISION_ISSET_ID);
  }

  /** Returns true if field pcbRevision is set (has been assigned a value) and false otherwise */
  public boolean isSetPcbRevision() {
    return EncodingUtils.testBit(__isset_bitfield, __PCBREVISION_ISSET_ID);
  }

  public void setPcbRevisionIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __PCBREVISION_ISSET_ID, value);
  }

  public String getBuildName() {
    return this.buildName;
  }

  /**
   * Passing null here is the same as unsetting, because for object fields being set means being
   * non-null.
   */
  public BaseboardInitializationData setBuildName(String buildName) {
    this.buildName = buildName;
    return this;
  }

  /**
   * Object fields are unset by nulling them, so unlike the byte fields the old value is lost.
   */
  public void unsetBuildName() {
    this.buildName = null;
  }

  /** Returns true if field buildName is set (has been assigned a value) and false otherwise */
  public boolean isSetBuildName() {
    return this.buildName != null;
  }

  public void setBuildNameIsSet(boolean value) {
    // Only false has any effect; true cannot mark a null name as set, since being set here simply
    // means being non-null.
    if (!value) {
      this.buildName = null;
    }
  }

  /**
   * 
   * @see BaseboardType
   */
  public BaseboardType getBaseboardType() {
    return this.baseboardType;
  }

  /**
   * 
   * @see BaseboardType
   */
  public BaseboardInitializationData setBaseboardType(BaseboardType baseboardType) {
    this.baseboardType = baseboardType;
    return this;
  }

  public void unsetBaseboardType() {
    this.baseboardType = null;
  }

  /** Returns true if field baseboardType is set (has been assigned a value) and false otherwise */
  public boolean isSetBaseboardType() {
    return this.baseboardType != null;
  }

  public void setBaseboardTypeIsSet(boolean value) {
    if (!value) {
      this.baseboardType = null;
    }
  }

  public byte getNrSlots() {
    return this.nrSlots;
  }

  /**
   * Sets bit 4; any byte value is accepted, including negative ones.
   */
  public BaseboardInitializationData setNrSlots(byte nrSlots) {
    this.nrSlots = nrSlots;
    setNrSlotsIsSet(true);
    return this;
  }

  public void unsetNrSlots() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __NRSLOTS_ISSET_ID);
  }

  /** Returns true if field nrSlots is set (has been assigned a value) and false otherwise */
  public boolean isSetNrSlots() {
    return EncodingUtils.testBit(__isset_bitfield, __NRSLOTS_ISSET_ID);
  }

  public void setNrSlotsIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __NRSLOTS_ISSET_ID, value);
  }

  public int getModulesPresentSize() {
    // Reports 0 both for a null map and for an empty one, so it cannot tell an unset field from an
    // empty map; isSetModulesPresent can.
    return (this.modulesPresent == null) ? 0 : this.modulesPresent.size();
  }

  public void putToModulesPresent(byte key, ModuleType val) {
    // Creates the map on first use, so putting into an unset field makes it set; a repeated key
    // replaces the earlier module type.
    if (this.modulesPresent == null) {
      this.modulesPresent = new HashMap<Byte,ModuleType>();
    }
    this.modulesPresent.put(key, val);
  }

  public Map<Byte,ModuleType> getModulesPresent() {
    // Returns the live map rather than a copy, so changes made through it change this struct.
    return this.modulesPresent;
  }

  public BaseboardInitializationData setModulesPresent(Map<Byte,ModuleType> modulesPresent) {
    // Stores the caller's map by reference; passing null unsets the field.
    this.modulesPresent = modulesPresent;
    return this;
  }

  public void unsetModulesPresent() {
    this.modulesPresent = null;
  }

  /** Returns true if field modulesPresent is set (has been assigned a value) and false otherwise */
  public boolean isSetModulesPresent() {
    return this.modulesPresent != null;
  }

  public void setModulesPresentIsSet(boolean value) {
    if (!value) {
      this.modulesPresent = null;
    }
  }

  /**
   * Gives generic access by field constant. A null value unsets the field; any other value is
   * cast, so a wrong type, such as an Integer for a byte field, throws ClassCastException.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case VERSION_MAJOR:
      if (value == null) {
        unsetVersionMajor();
      } else {
        setVersionMajor((Byte)value);
      }
      break;

    case VERSION_MINOR:
      if (value == null) {
        unsetVersionMinor();
      } else {
        setVersionMinor((Byte)value);
      }
      break;

    case VERSION_REVISION:
      if (value == null) {
        unsetVersionRevision();
      } else {
        setVersionRevision((Byte)value);
      }
      break;

    case PCB_REVISION:
      if (value == null) {
        unsetPcbRevision();
      } else {
        setPcbRevision((Byte)value);
      }
      break;

    case BUILD_NAME:
      if (value == null) {
        unsetBuildName();
      } else {
        setBuildName((String)value);
      }
      break;

    case BASEBOARD_TYPE:
      if (value == null) {
        unsetBaseboardType();
      } else {
        setBaseboardType((BaseboardType)value);
      }
      break;

    case NR_SLOTS:
      if (value == null) {
        unsetNrSlots();
      } else {
        setNrSlots((Byte)value);
      }
      break;

    case MODULES_PRESENT:
      if (value == null) {
        unsetModulesPresent();
      } else {
        // The cast checks only that the value is a Map; its key and value types are not checked at
        // this point.
        setModulesPresent((Map<Byte,ModuleType>)value);
      }
      break;

    }
  }

  public Object getFieldValue(_Fields field) {
    // Byte fields come back boxed as Byte, and they are returned even when their bit is clear, so
    // an unset field reads as 0 rather than null.
    switch (field) {
    case VERSION_MAJOR:
      return getVersionMajor();

    case VERSION_MINOR:
      return getVersionMinor();

    case VERSION_REVISION:
      return getVersionRevision();

    case PCB_REVISION:
      return getPcbRevision();

    case BUILD_NAME:
      return getBuildName();

    case BASEBOARD_TYPE:
      return getBaseboardType();

    case NR_SLOTS:
      return getNrSlots();

    case MODULES_PRESENT:
      return getModulesPresent();

    }
    // Reached only if a constant has no case above; a null field instead throws
    // NullPointerException from the switch itself.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Null is rejected up front with IllegalArgumentException rather than being left to the
    // switch.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case VERSION_MAJOR:
      return isSetVersionMajor();
    case VERSION_MINOR:
      return isSetVersionMinor();
    case VERSION_REVISION:
      return isSetVersionRevision();
    case PCB_REVISION:
      return isSetPcbRevision();
    case BUILD_NAME:
      return isSetBuildName();
    case BASEBOARD_TYPE:
      return isSetBaseboardType();
    case NR_SLOTS:
      return isSetNrSlots();
    case MODULES_PRESENT:
      return isSetModulesPresent();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    // Anything that is not this type, including null, compares unequal; a matching object is
    // passed on to the typed overload.
    if (that == null)
      return false;
    if (that instanceof BaseboardInitializationData)
      return this.equals((BaseboardInitializationData)that);
    return false;
  }

  public boolean equals(BaseboardInitializationData that) {
    if (that == null)
      return false;
    if (this == that)
      return true;

    // Byte fields are treated as always present, so their isset bits play no part: an unset
    // versionMajor holding 0 equals an assigned 0.
    boolean this_present_versionMajor = true;
    boolean that_present_versionMajor = true;
    if (this_present_versionMajor || that_present_versionMajor) {
      if (!(this_present_versionMajor && that_present_versionMajor))
        return false;
      if (this.versionMajor != that.versionMajor)
        return false;
    }

    boolean this_present_versionMinor = true;
    boolean that_present_versionMinor = true;
    if (this_present_versionMinor || that_present_versionMinor) {
      if (!(this_present_versionMinor && that_present_versionMinor))
        return false;
      if (this.versionMinor != that.versionMinor)
        return false;
    }

    boolean this_present_versionRevision = true;
    boolean that_present_versionRevision = true;
    if (this_present_versionRevision || that_present_versionRevision) {
      if (!(this_present_versionRevision && that_present_versionRevision))
        return false;
      if (this.versionRevision != that.versionRevision)
        return false;
    }

    boolean this_present_pcbRevision = true;
    boolean that_present_pcbRevision = true;
    if (this_present_pcbRevision || that_present_pcbRevision) {
      if (!(this_present_pcbRevision && that_present_pcbRevision))
        return false;
      if (this.pcbRevision != that.pcbRevision)
        return false;
    }

    // Object fields are equal when both are null and unequal when only one is null; otherwise they
    // are compared with equals.
    boolean this_present_buildName = isSetBuildName();
    boolean that_present_buildName = that.isSetBuildName();
    if (this_present_buildName || that_present_buildName) {
      if (!(this_present_buildName && that_present_buildName))
        return false;
      if (!this.buildName.equals(that.buildName))
        return false;
    }

    boolean this_present_baseboardType = isSetBaseboardType();
    boolean that_present_baseboardType = that.isSetBaseboardType();
    if (this_present_baseboardType || that_present_baseboardType) {
      if (!(this_present_baseboardType && that_present_baseboardType))
        return false;
      if (!this.baseboardType.equals(that.baseboardType))
        return false;
    }

    boolean this_present_nrSlots = true;
    boolean that_present_nrSlots = true;
    if (this_present_nrSlots || that_present_nrSlots) {
      if (!(this_present_nrSlots && that_present_nrSlots))
        return false;
      if (this.nrSlots != that.nrSlots)
        return false;
    }

    boolean this_present_modulesPresent = isSetModulesPresent();
    boolean that_present_modulesPresent = that.isSetModulesPresent();
    if (this_present_modulesPresent || that_present_modulesPresent) {
      if (!(this_present_modulesPresent && that_present_modulesPresent))
        return false;
      // Map equality is by entries, so two maps holding the same key-to-module pairs match
      // regardless of insertion order.
      if (!this.modulesPresent.equals(that.modulesPresent))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Folds each field in id order with multiplier 8191 and lets int overflow wrap. For example,
    // with versionMajor 1 the first step gives 1 * 8191 + 1 = 8192. Byte fields are mixed in
    // whether or not their bit is set, matching equals.
    int hashCode = 1;

    hashCode = hashCode * 8191 + (int) (versionMajor);

    hashCode = hashCode * 8191 + (int) (versionMinor);

    hashCode = hashCode * 8191 + (int) (versionRevision);

    hashCode = hashCode * 8191 + (int) (pcbRevision);

    // Each object field first adds a marker, 131071 when set and 524287 when null, so null and
    // non-null states hash differently; the value's own hash is mixed in only when the field is
    // set.
    hashCode = hashCode * 8191 + ((isSetBuildName()) ? 131071 : 524287);
    if (isSetBuildName())
      hashCode = hashCode * 8191 + buildName.hashCode();

    // The enum is mixed in through getValue(), the same number that goes on the wire, rather than
    // its identity hash, so the result stays stable across runs.
    hashCode = hashCode * 8191 + ((isSetBaseboardType()) ? 131071 : 524287);
    if (isSetBaseboardType())
      hashCode = hashCode * 8191 + baseboardType.getValue();

    hashCode = hashCode * 8191 + (int) (nrSlots);

    hashCode = hashCode * 8191 + ((isSetModulesPresent()) ? 131071 : 524287);
    if (isSetModulesPresent())
      hashCode = hashCode * 8191 + modulesPresent.hashCode();

    return hashCode;
  }

  @Override
  public int compareTo(BaseboardInitializationData other) {
    // Objects of different runtime classes are ordered by class name before any field is looked
    // at.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // For each field in id order, an unset field sorts before a set one because Boolean false is
    // less than true; values are compared only when both are set, and the first difference
    // decides.
    lastComparison = Boolean.valueOf(isSetVersionMajor()).compareTo(other.isSetVersionMajor());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetVersionMajor()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.versionMajor, other.versionMajor);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetVersionMinor()).compareTo(other.isSetVersionMinor());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetVersionMinor()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.versionMinor, other.versionMinor);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetVersionRevision()).compareTo(other.isSetVersionRevision());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetVersionRevision()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.versionRevision, other.versionRevision);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetPcbRevision()).compareTo(other.isSetPcbRevision());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetPcbRevision()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.pcbRevision, other.pcbRevision);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetBuildName()).compareTo(other.isSetBuildName());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetBuildName()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.buildName, other.buildName);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetBaseboardType()).compareTo(other.isSetBaseboardType());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetBaseboardType()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.baseboardType, other.baseboardType);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetNrSlots()).compareTo(other.isSetNrSlots());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetNrSlots()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.nrSlots, other.nrSlots);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetModulesPresent()).compareTo(other.isSetModulesPresent());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetModulesPresent()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.modulesPresent, other.modulesPresent);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  public _Fields fieldForId(int fieldId) {
    // Returns null for any id outside 1 to 8.
    return _Fields.findByThriftId(fieldId);
  }

  public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
    // The scheme is chosen from the protocol on every call, so the same object can be read from
    // either encoding.
    scheme(iprot).read(iprot, this);
  }

  public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
    scheme(oprot).write(oprot, this);
  }

  @Override
  public String toString() {
    // Byte fields are printed even when unset, and null object fields print as the word null; this
    // text is also embedded in validate's error messages.
    StringBuilder sb = new StringBuilder("BaseboardInitializationData(");
    boolean first = true;

    sb.append("versionMajor:");
    sb.append(this.versionMajor);
    first = false;
    // first is already false after the first field, so every later field is preceded by a comma
    // and a space.
    if (!first) sb.append(", ");
    sb.append("versionMinor:");
    sb.append(this.versionMinor);
    first = false;
    if (!first) sb.append(", ");
    sb.append("versionRevision:");
    sb.append(this.versionRevision);
    first = false;
    if (!first) sb.append(", ");
    sb.append("pcbRevision:");
    sb.append(this.pcbRevision);
    first = false;
    if (!first) sb.append(", ");
    sb.append("buildName:");
    if (this.buildName == null) {
      sb.append("null");
    } else {
      sb.append(this.buildName);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("baseboardType:");
    if (this.baseboardType == null) {
      sb.append("null");
    } else {
      sb.append(this.baseboardType);
    }
    first = false;
    if (!first) sb.append(", ");
    sb.append("nrSlots:");
    sb.append(this.nrSlots);
    first = false;
    if (!first) sb.append(", ");
    sb.append("modulesPresent:");
    if (this.modulesPresent == null) {
      sb.append("null");
    } else {
      sb.append(this.modulesPresent);
    }
    first = false;
    sb.append(")");
    return sb.toString();
  }

  /**
   * Only the three object fields can be checked here, since 0 is a valid byte value; presence of
   * the byte fields is checked from their bits in the standard reader instead.
   */
  public void validate() throws org.apache.thrift.TException {
    // check for required fields
    if (buildName == null) {
      throw new org.apache.thrift.protocol.TProtocolException("Required field 'buildName' was not present! Struct: " + toString());
    }
    if (baseboardType == null) {
      throw new org.apache.thrift.protocol.TProtocolException("Required field 'baseboardType' was not present! Struct: " + toString());
    }
    if (modulesPresent == null) {
      throw new org.apache.thrift.protocol.TProtocolException("Required field 'modulesPresent' was not present! Struct: " + toString());
    }
  }

  /**
   * Java serialization writes the struct through TCompactProtocol over the object stream, which
   * selects the standard scheme, so validate runs and an incomplete struct fails with an
   * IOException wrapping the Thrift exception.
   */
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      write(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(out)));
    } catch (org.apache.thrift.TException te) {
      throw new java.io.IOException(te);
    }
  }

  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      // it doesn't seem like you should have to do this, but java serialization is wacky, and doesn't call the default constructor.
      __isset_bitfield = 0;
      // Reading then sets the bits again field by field, and the standard reader's checks fail if
      // any required byte field is absent from the stream.
      read(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(in)));
    } catch (org.apache.thrift.TException te) {
      throw new java.io.IOException(te);
    }
  }

  private static class BaseboardInitializationDataStandardSchemeFactory implements SchemeFactory {
    /**
     * Each call returns a new scheme object; nothing is kept from one call to the next.
     */
    public BaseboardInitializationDataStandardScheme getScheme() {
      return new BaseboardInitializationDataStandardScheme();
    }
  }

  private static class BaseboardInitializationDataStandardScheme extends StandardScheme<BaseboardInitializationData> {

    public void read(org.apache.thrift.protocol.TProtocol iprot, BaseboardInitializationData struct) throws org.apache.thrift.TException {
      org.apache.thrift.protocol.TField schemeField;
      // Field headers are read until one of type STOP arrives; fields may come in any order, and
      // each one overwrites whatever the struct already held.
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == org.apache.thrift.protocol.TType.STOP) { 
          break;
        }
        // A known id whose wire type differs from the expected one is skipped rather than failing,
        // so that field keeps its old value and may later trip the required checks.
        switch (schemeField.id) {
          case 1: // VERSION_MAJOR
            if (schemeField.type == org.apache.thrift.protocol.TType.BYTE) {
              struct.versionMajor = iprot.readByte();
              struct.setVersionMajorIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // VERSION_MINOR
            if (schemeField.type == org.apache.thrift.protocol.TType.BYTE) {
              struct.versionMinor = iprot.readByte();
              struct.setVersionMinorIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // VERSION_REVISION
            if (schemeField.type == org.apache.thrift.protocol.TType.BYTE) {
              struct.versionRevision = iprot.readByte();
              struct.setVersionRevisionIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // PCB_REVISION
            if (schemeField.type == org.apache.thrift.protocol.TType.BYTE) {
              struct.pcbRevision = iprot.readByte();
              struct.setPcbRevisionIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 5: // BUILD_NAME
            if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
              struct.buildName = iprot.readString();
              struct.setBuildNameIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 6: // BASEBOARD_TYPE
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              // If the enum lookup returns null, the field stays null despite the call that
              // follows, so validate at the end rejects it.
              struct.baseboardType = info.melrelor.recs3.management.recs4.thrift.BaseboardType.findByValue(iprot.readI32());
              struct.setBaseboardTypeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 7: // NR_SLOTS
            if (schemeField.type == org.apache.thrift.protocol.TType.BYTE) {
              struct.nrSlots = iprot.readByte();
              struct.setNrSlotsIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 8: // MODULES_PRESENT
            if (schemeField.type == org.apache.thrift.protocol.TType.MAP) {
              {
                org.apache.thrift.protocol.TMap _map0 = iprot.readMapBegin();
                // Capacity is twice the announced entry count, which keeps the map below HashMap's
                // default load factor of 0.75 without resizing; a duplicate key keeps the last
                // value read.
                struct.modulesPresent = new HashMap<Byte,ModuleType>(2*_map0.size);
                byte _key1;
                ModuleType _val2;
                for (int _i3 = 0; _i3 < _map0.size; ++_i3)
                {
                  _key1 = iprot.readByte();
                  _val2 = info.melrelor.recs3.management.recs4.thrift.ModuleType.findByValue(iprot.readI32());
                  struct.modulesPresent.put(_key1, _val2);
                }
                iprot.readMapEnd();
              }
              struct.setModulesPresentIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            // Unknown field ids are skipped, so a stream carrying extra fields can still be read.
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // check for required fields of primitive type, which can't be checked in the validate method
      if (!struct.isSetVersionMajor()) {
        throw new org.apache.thrift.protocol.TProtocolException("Required field 'versionMajor' was not found in serialized data! Struct: " + toString());
      }
      if (!struct.isSetVersionMinor()) {
        throw new org.apache.thrift.protocol.TProtocolException("Required field 'versionMinor' was not found in serialized data! Struct: " + toString());
      }
      if (!struct.isSetVersionRevision()) {
        throw new org.apache.thrift.protocol.TProtocolException("Required field 'versionRevision' was not found in serialized data! Struct: " + toString());
      }
      if (!struct.isSetPcbRevision()) {
        throw new org.apache.thrift.protocol.TProtocolException("Required field 'pcbRevision' was not found in serialized data! Struct: " + toString());
      }
      if (!struct.isSetNrSlots()) {
        throw new org.apache.thrift.protocol.TProtocolException("Required field 'nrSlots' was not found in serialized data! Struct: " + toString());
      }
      // validate runs last, after the five bit checks, to reject a missing name, board type or
      // module map.
      struct.validate();
    }

    public void write(org.apache.thrift.protocol.TProtocol oprot, BaseboardInitializationData struct) throws org.apache.thrift.TException {
      // Validation comes before any bytes are written, so an incomplete struct fails without
      // leaving a partial struct in the output.
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      oprot.writeFieldBegin(VERSION_MAJOR_FIELD_DESC);
      oprot.writeByte(struct.versionMajor);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(VERSION_MINOR_FIELD_DESC);
      oprot.writeByte(struct.versionMinor);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(VERSION_REVISION_FIELD_DESC);
      oprot.writeByte(struct.versionRevision);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(PCB_REVISION_FIELD_DESC);
      oprot.writeByte(struct.pcbRevision);
      oprot.writeFieldEnd();
      // validate has already rejected nulls, so all eight fields are written here, in id order,
      // followed by a STOP header.
      if (struct.buildName != null) {
        oprot.writeFieldBegin(BUILD_NAME_FIELD_DESC);
        oprot.writeString(struct.buildName);
        oprot.writeFieldEnd();
      }
      if (struct.baseboardType != null) {
        oprot.writeFieldBegin(BASEBOARD_TYPE_FIELD_DESC);
        oprot.writeI32(struct.baseboardType.getValue());
        oprot.writeFieldEnd();
      }
      oprot.writeFieldBegin(NR_SLOTS_FIELD_DESC);
      oprot.writeByte(struct.nrSlots);
      oprot.writeFieldEnd();
      if (struct.modulesPresent != null) {
        oprot.writeFieldBegin(MODULES_PRESENT_FIELD_DESC);
        {
          // The map header announces BYTE keys, I32 values and the entry count ahead of the
          // entries; the reader uses that count as its loop bound.
          oprot.writeMapBegin(new org.apache.thrift.protocol.TMap(org.apache.thrift.protocol.TType.BYTE, org.apache.thrift.protocol.TType.I32, struct.modulesPresent.size()));
          for (Map.Entry<Byte, ModuleType> _iter4 : struct.modulesPresent.entrySet())
          {
            oprot.writeByte(_iter4.getKey());
            oprot.writeI32(_iter4.getValue().getValue());
          }
          oprot.writeMapEnd();
        }
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class BaseboardInitializationDataTupleSchemeFactory implements SchemeFactory {
    public BaseboardInitializationDataTupleScheme getScheme() {
      return new BaseboardInitializationDataTupleScheme();
    }
  }

  /**
   * Writes the fields as bare values in a fixed order, with no ids, names, types or stop marker,
   * so the reader and writer must keep the same order. Because every field is required, no
   * presence bitset is sent.
   */
  private static class BaseboardInitializationDataTupleScheme extends TupleScheme<BaseboardInitializationData> {

    @Override
    public void write(org.apache.thrift.protocol.TProtocol prot, BaseboardInitializationData struct) throws org.apache.thrift.TException {
      // The cast requires a TTupleProtocol; scheme() sends here any protocol whose scheme is not
      // StandardScheme.
      TTupleProtocol oprot = (TTupleProtocol) prot;
      oprot.writeByte(struct.versionMajor);
      oprot.writeByte(struct.versionMinor);
      oprot.writeByte(struct.versionRevision);
      oprot.writeByte(struct.pcbRevision);
      // Every object field must already be non-null, since this path does not call validate before
      // writing.
      oprot.writeString(struct.buildName);
      oprot.writeI32(struct.baseboardType.getValue());
      oprot.writeByte(struct.nrSlots);
      {
        // The map size is written as a plain I32 ahead of the entries; with two modules the
        // sequence is 2, key, value, key, value.
        oprot.writeI32(struct.modulesPresent.size());
        for (Map.Entry<Byte, ModuleType> _iter5 : struct.modulesPresent.entrySet())
        {
          oprot.writeByte(_iter5.getKey());
          oprot.writeI32(_iter5.getValue().getValue());
        }
      }
    }

    @Override
    public void read(org.apache.thrift.protocol.TProtocol prot, BaseboardInitializationData struct) throws org.apache.thrift.TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // Reads in exactly the write order and marks every field assigned, because the tuple form
      // always carries all eight.
      struct.versionMajor = iprot.readByte();
      struct.setVersionMajorIsSet(true);
      struct.versionMinor = iprot.readByte();
      struct.setVersionMinorIsSet(true);
      struct.versionRevision = iprot.readByte();
      struct.setVersionRevisionIsSet(true);
      struct.pcbRevision = iprot.readByte();
      struct.setPcbRevisionIsSet(true);
      struct.buildName = iprot.readString();
      struct.setBuildNameIsSet(true);
      struct.baseboardType = info.melrelor.recs3.management.recs4.thrift.BaseboardType.findByValue(iprot.readI32());
      struct.setBaseboardTypeIsSet(true);
      struct.nrSlots = iprot.readByte();
      struct.setNrSlotsIsSet(true);
      {
        // The TMap only holds the count read from the stream; its type codes are fixed here rather
        // than read.
        org.apache.thrift.protocol.TMap _map6 = new org.apache.thrift.protocol.TMap(org.apache.thrift.protocol.TType.BYTE, org.apache.thrift.protocol.TType.I32, iprot.readI32());
        struct.modulesPresent = new HashMap<Byte,ModuleType>(2*_map6.size);
        byte _key7;
        ModuleType _val8;
        for (int _i9 = 0; _i9 < _map6.size; ++_i9)
        {
          _key7 = iprot.readByte();
          _val8 = info.melrelor.recs3.management.recs4.thrift.ModuleType.findByValue(iprot.readI32());
          struct.modulesPresent.put(_key7, _val8);
        }
      }
      // Unlike the standard reader, no required-field checks and no validate call follow.
      struct.setModulesPresentIsSet(true);
    }
  }

  private static <S extends IScheme> S scheme(org.apache.thrift.protocol.TProtocol proto) {
    // Picks the standard factory when the protocol reports StandardScheme and the tuple factory
    // otherwise; the unchecked cast relies on the caller expecting the matching scheme type.
    return (S) (org.apache.thrift.scheme.StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
  }
}
