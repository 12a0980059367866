/*
 * Holds one record of seven values, namely four version bytes, a build name string, a boolean and
 * a set of bytes, and converts it to and from Apache Thrift protocols. The byte and boolean fields
 * record whether they were assigned in bits of one shared byte bitfield. The string and the set
 * count as assigned when they are non-null. Reading and writing go through scheme(), which picks
 * either a field-tagged standard scheme or a positional tuple scheme based on the protocol, and
 * both readers raise the assigned bits as they store values. Java serialization is routed through
 * the same Thrift write and read, using the compact protocol.
 */
package info.melrelor.recs3.management.recs4.thrift;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

/**
 * equals, hashCode and compareTo each walk the seven fields in field id order, but they treat the
 * assigned state differently. equals and hashCode ignore the flags of the primitive fields, while
 * compareTo orders by them first.
 */
public class BackplaneInitializationData implements org.apache.thrift.TBase<BackplaneInitializationData, BackplaneInitializationData._Fields>, java.io.Serializable, Cloneable, Comparable<BackplaneInitializationData> {
  /**
   * The standard scheme writes this struct name when it opens the struct on the wire.
   */
  private static final org.apache.thrift.protocol.TStruct STRUCT_DESC = new org.apache.thrift.protocol.TStruct("BackplaneInitializationData");

  /**
   * Each descriptor pairs a field name with its wire type and field id 1 to 7. These ids must
   * match _Fields and the cases in the standard reader, or a written field would be skipped when
   * read back.
   */
  private static final org.apache.thrift.protocol.TField VERSION_MAJOR_FIELD_DESC = new org.apache.thrift.protocol.TField("versionMajor", org.apache.thrift.protocol.TType.BYTE, (short)1);
  private static final org.apache.thrift.protocol.TField VERSION_MINOR_FIELD_DESC = new org.apache.thrift.protocol.TField("versionMinor", org.apache.thrift.protocol.TType.BYTE, (short)2);
  private static final org.apache.thrift.protocol.TField VERSION_REVISION_FIELD_DESC = new org.apache.thrift.protocol.TField("versionRevision", org.apache.thrift.protocol.TType.BYTE, (short)3);
  private static final org.apache.thrift.protocol.TField PCB_REVISION_FIELD_DESC = new org.apache.thrift.protocol.TField("pcbRevision", org.apache.thrift.protocol.TType.BYTE, (short)4);
  private static final org.apache.thrift.protocol.TField BUILD_NAME_FIELD_DESC = new org.apache.thrift.protocol.TField("buildName", org.apache.thrift.protocol.TType.STRING, (short)5);
  private static final org.apache.thrift.protocol.TField NEXT_BACKPLANE_PRESENT_FIELD_DESC = new org.apache.thrift.protocol.TField("nextBackplanePresent", org.apache.thrift.protocol.TType.BOOL, (short)6);
  private static final org.apache.thrift.protocol.TField BASEBOARDS_PRESENT_FIELD_DESC = new org.apache.thrift.protocol.TField("baseboardsPresent", org.apache.thrift.protocol.TType.SET, (short)7);

  /**
   * Both factories are built once and shared; scheme() asks one of them for a fresh scheme object
   * on every read or write.
   */
  private static final org.apache.thrift.scheme.SchemeFactory STANDARD_SCHEME_FACTORY = new BackplaneInitializationDataStandardSchemeFactory();
  private static final org.apache.thrift.scheme.SchemeFactory TUPLE_SCHEME_FACTORY = new BackplaneInitializationDataTupleSchemeFactory();

  /**
   * A primitive has no null to mark absence, so each assignment to this and the next three bytes
   * is recorded by a bit in __isset_bitfield.
   */
  public byte versionMajor; // required
  public byte versionMinor; // required
  public byte versionRevision; // required
  public byte pcbRevision; // required
  /**
   * A null here means unset; no flag bit exists for this field.
   */
  public String buildName; // required
  public boolean nextBackplanePresent; // required
  /**
   * A null here means unset. The setter and the full constructor store the caller's set reference
   * as given, not a copy.
   */
  public Set<Byte> baseboardsPresent; // required

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements org.apache.thrift.TFieldIdEnum {
    VERSION_MAJOR((short)1, "versionMajor"),
    VERSION_MINOR((short)2, "versionMinor"),
    VERSION_REVISION((short)3, "versionRevision"),
    PCB_REVISION((short)4, "pcbRevision"),
    BUILD_NAME((short)5, "buildName"),
    NEXT_BACKPLANE_PRESENT((short)6, "nextBackplanePresent"),
    BASEBOARDS_PRESENT((short)7, "baseboardsPresent");

    /**
     * Filled once in the static block below from every constant's field name, so findByName is a
     * single map lookup.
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
      // Only ids 1 to 7 map to a constant; any other id, such as 8, returns null.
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
        case 6: // NEXT_BACKPLANE_PRESENT
          return NEXT_BACKPLANE_PRESENT;
        case 7: // BASEBOARDS_PRESENT
          return BASEBOARDS_PRESENT;
        default:
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      // Turns the null from findByThriftId into an exception that names the bad id.
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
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
  /**
   * Bit positions 0 to 4 in __isset_bitfield, one for each primitive field, so all five fit in one
   * byte.
   */
  private static final int __VERSIONMINOR_ISSET_ID = 1;
  private static final int __VERSIONREVISION_ISSET_ID = 2;
  private static final int __PCBREVISION_ISSET_ID = 3;
  private static final int __NEXTBACKPLANEPRESENT_ISSET_ID = 4;
  /**
   * Example: after setVersionMajor and setPcbRevision only, bits 0 and 3 are on, so the byte holds
   * 9.
   */
  private byte __isset_bitfield = 0;
  /**
   * Every entry marks its field as REQUIRED. The set entry also records BYTE as the element type,
   * so Thrift metadata users can inspect the nested type.
   */
  public static final Map<_Fields, org.apache.thrift.meta_data.FieldMetaData> metaDataMap;
  static {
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
    tmpMap.put(_Fields.NEXT_BACKPLANE_PRESENT, new org.apache.thrift.meta_data.FieldMetaData("nextBackplanePresent", org.apache.thrift.TFieldRequirementType.REQUIRED, 
        new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.BOOL)));
    tmpMap.put(_Fields.BASEBOARDS_PRESENT, new org.apache.thrift.meta_data.FieldMetaData("baseboardsPresent", org.apache.thrift.TFieldRequirementType.REQUIRED, 
        new org.apache.thrift.meta_data.SetMetaData(org.apache.thrift.protocol.TType.SET, 
            new org.apache.thrift.meta_data.FieldValueMetaData(org.apache.thrift.protocol.TType.BYTE))));
    // The map is wrapped as unmodifiable before it is registered with FieldMetaData under this
    // class, so callers that look it up cannot change it.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    org.apache.thrift.meta_data.FieldMetaData.addStructMetaDataMap(BackplaneInitializationData.class, metaDataMap);
  }

  /**
   * Leaves every flag clear and both reference fields null, so validate fails until buildName and
   * baseboardsPresent are given.
   */
  public BackplaneInitializationData() {
  }

  public BackplaneInitializationData(
    byte versionMajor,
    byte versionMinor,
    byte versionRevision,
    byte pcbRevision,
    String buildName,
    boolean nextBackplanePresent,
    Set<Byte> baseboardsPresent)
  {
    // Each primitive assignment is followed by raising its flag, so all five read as set. The
    // string and set need no flag step, because being non-null is what marks them set; passing
    // null for either leaves it unset.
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
    this.nextBackplanePresent = nextBackplanePresent;
    setNextBackplanePresentIsSet(true);
    this.baseboardsPresent = baseboardsPresent;
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public BackplaneInitializationData(BackplaneInitializationData other) {
    // Copies the flag byte whole, so the copy reports the same assigned state for every primitive
    // field as the source.
    __isset_bitfield = other.__isset_bitfield;
    this.versionMajor = other.versionMajor;
    this.versionMinor = other.versionMinor;
    this.versionRevision = other.versionRevision;
    this.pcbRevision = other.pcbRevision;
    if (other.isSetBuildName()) {
      this.buildName = other.buildName;
    }
    this.nextBackplanePresent = other.nextBackplanePresent;
    if (other.isSetBaseboardsPresent()) {
      // A new HashSet is built so that adding to or removing from the copy's set cannot change the
      // source's set.
      Set<Byte> __this__baseboardsPresent = new HashSet<Byte>(other.baseboardsPresent);
      this.baseboardsPresent = __this__baseboardsPresent;
    }
  }

  public BackplaneInitializationData deepCopy() {
    return new BackplaneInitializationData(this);
  }

  /**
   * Returns every primitive to 0 or false with its flag cleared, and nulls the string and set, so
   * the object matches one from the no-argument constructor.
   */
  public void clear() {
    setVersionMajorIsSet(false);
    this.versionMajor = 0;
    setVersionMinorIsSet(false);
    this.versionMinor = 0;
    setVersionRevisionIsSet(false);
    this.versionRevision = 0;
    setPcbRevisionIsSet(false);
    this.pcbRevision = 0;
    this.buildName = null;
    setNextBackplanePresentIsSet(false);
    this.nextBackplanePresent = false;
    this.baseboardsPresent = null;
  }

  public byte getVersionMajor() {
    return this.versionMajor;
  }

  /**
   * Returns this so that setters can be chained; the flag is raised even when the value equals the
   * current one.
   */
  public BackplaneInitializationData setVersionMajor(byte versionMajor) {
    this.versionMajor = versionMajor;
    setVersionMajorIsSet(true);
    return this;
  }

  /**
   * Clears only the flag bit and leaves the stored byte in place. getVersionMajor still returns
   * the old value, and the standard write still emits it.
   */
  public void unsetVersionMajor() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __VERSIONMAJOR_ISSET_ID);
  }

  /** Returns true if field versionMajor is set (has been assigned a value) and false otherwise */
  public boolean isSetVersionMajor() {
    return EncodingUtils.testBit(__isset_bitfield, __VERSIONMAJOR_ISSET_ID);
  }

  public void setVersionMajorIsSet(boolean value) {
    // EncodingUtils.setBit returns a new byte with the one bit turned on or off, which is stored
    // back over the field.
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __VERSIONMAJOR_ISSET_ID, value);
  }

  public byte getVersionMinor() {
    return this.versionMinor;
  }

  public BackplaneInitializationData setVersionMinor(byte versionMinor) {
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

  public BackplaneInitializationData setVersionRevision(byte versionRevision) {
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

  public BackplaneInitializationData setPcbRevision(byte pcbRevision) {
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
   * Passing null here has the same effect as unsetBuildName, since being non-null is the only set
   * marker.
   */
  public BackplaneInitializationData setBuildName(String buildName) {
    this.buildName = buildName;
    return this;
  }

  public void unsetBuildName() {
    this.buildName = null;
  }

  /** Returns true if field buildName is set (has been assigned a value) and false otherwise */
  public boolean isSetBuildName() {
    return this.buildName != null;
  }

  /**
   * A true argument does nothing, because only a non-null value can mark this field set; false
   * nulls the field.
   */
  public void setBuildNameIsSet(boolean value) {
    if (!value) {
      this.buildName = null;
    }
  }

  public boolean isNextBackplanePresent() {
    return this.nextBackplanePresent;
  }

  public BackplaneInitializationData setNextBackplanePresent(boolean nextBackplanePresent) {
    this.nextBackplanePresent = nextBackplanePresent;
    setNextBackplanePresentIsSet(true);
    return this;
  }

  public void unsetNextBackplanePresent() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __NEXTBACKPLANEPRESENT_ISSET_ID);
  }

  /** Returns true if field nextBackplanePresent is set (has been assigned a value) and false otherwise */
  public boolean isSetNextBackplanePresent() {
    return EncodingUtils.testBit(__isset_bitfield, __NEXTBACKPLANEPRESENT_ISSET_ID);
  }

  public void setNextBackplanePresentIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __NEXTBACKPLANEPRESENT_ISSET_ID, value);
  }

  public int getBaseboardsPresentSize() {
    // An unset (null) set and an empty set both report 0 here; isSetBaseboardsPresent is the way
    // to tell them apart.
    return (this.baseboardsPresent == null) ? 0 : this.baseboardsPresent.size();
  }

  public java.util.Iterator<Byte> getBaseboardsPresentIterator() {
    // Returns null rather than an empty iterator when the set is unset, so callers must check
    // before looping.
    return (this.baseboardsPresent == null) ? null : this.baseboardsPresent.iterator();
  }

  /**
   * Creates the set on first use, which marks the field set. Adding a byte already present leaves
   * the set unchanged.
   */
  public void addToBaseboardsPresent(byte elem) {
    if (this.baseboardsPresent == null) {
      this.baseboardsPresent = new HashSet<Byte>();
    }
    this.baseboardsPresent.add(elem);
  }

  public Set<Byte> getBaseboardsPresent() {
    return this.baseboardsPresent;
  }

  /**
   * Keeps the given reference, so later changes to the caller's set show up in this object and in
   * what it writes.
   */
  public BackplaneInitializationData setBaseboardsPresent(Set<Byte> baseboardsPresent) {
    this.baseboardsPresent = baseboardsPresent;
    return this;
  }

  public void unsetBaseboardsPresent() {
    this.baseboardsPresent = null;
  }

  /** Returns true if field baseboardsPresent is set (has been assigned a value) and false otherwise */
  public boolean isSetBaseboardsPresent() {
    return this.baseboardsPresent != null;
  }

  public void setBaseboardsPresentIsSet(boolean value) {
    if (!value) {
      this.baseboardsPresent = null;
    }
  }

  /**
   * A null value unsets the field. Any other value is cast to the field's boxed type and unboxed
   * for primitives, so a value of the wrong type throws ClassCastException.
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

    case NEXT_BACKPLANE_PRESENT:
      if (value == null) {
        unsetNextBackplanePresent();
      } else {
        setNextBackplanePresent((Boolean)value);
      }
      break;

    case BASEBOARDS_PRESENT:
      if (value == null) {
        unsetBaseboardsPresent();
      } else {
        // The cast cannot check element types, so a set holding non-Byte elements fails only
        // later, when write iterates it as bytes.
        setBaseboardsPresent((Set<Byte>)value);
      }
      break;

    }
  }

  /**
   * Primitives are boxed and returned whatever their flag says, so an unset byte comes back as its
   * stored value, 0 after clear.
   */
  public Object getFieldValue(_Fields field) {
    switch (field) {
    case VERSION_MAJOR:
      return Byte.valueOf(getVersionMajor());

    case VERSION_MINOR:
      return Byte.valueOf(getVersionMinor());

    case VERSION_REVISION:
      return Byte.valueOf(getVersionRevision());

    case PCB_REVISION:
      return Byte.valueOf(getPcbRevision());

    case BUILD_NAME:
      return getBuildName();

    case NEXT_BACKPLANE_PRESENT:
      return Boolean.valueOf(isNextBackplanePresent());

    case BASEBOARDS_PRESENT:
      return getBaseboardsPresent();

    }
    // Reached only if the switch above has no case for the constant.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // A null field is rejected up front; the switch statement itself would throw a
    // NullPointerException instead.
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
    case NEXT_BACKPLANE_PRESENT:
      return isSetNextBackplanePresent();
    case BASEBOARDS_PRESENT:
      return isSetBaseboardsPresent();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof BackplaneInitializationData)
      return this.equals((BackplaneInitializationData)that);
    return false;
  }

  /**
   * The primitive fields always count as present, so they are compared by value whatever their
   * flags say. The string and set must be set on both sides or on neither; for example, two
   * objects with null buildName match on that field, but null against "a" does not.
   */
  public boolean equals(BackplaneInitializationData that) {
    if (that == null)
      return false;
    if (this == that)
      return true;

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

    boolean this_present_buildName = true && this.isSetBuildName();
    boolean that_present_buildName = true && that.isSetBuildName();
    if (this_present_buildName || that_present_buildName) {
      if (!(this_present_buildName && that_present_buildName))
        return false;
      // Both names are non-null at this point, so calling equals on this.buildName cannot throw.
      if (!this.buildName.equals(that.buildName))
        return false;
    }

    boolean this_present_nextBackplanePresent = true;
    boolean that_present_nextBackplanePresent = true;
    if (this_present_nextBackplanePresent || that_present_nextBackplanePresent) {
      if (!(this_present_nextBackplanePresent && that_present_nextBackplanePresent))
        return false;
      if (this.nextBackplanePresent != that.nextBackplanePresent)
        return false;
    }

    boolean this_present_baseboardsPresent = true && this.isSetBaseboardsPresent();
    boolean that_present_baseboardsPresent = true && that.isSetBaseboardsPresent();
    if (this_present_baseboardsPresent || that_present_baseboardsPresent) {
      if (!(this_present_baseboardsPresent && that_present_baseboardsPresent))
        return false;
      // Set equality ignores element order, so {1,2} and {2,1} match.
      if (!this.baseboardsPresent.equals(that.baseboardsPresent))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Each step multiplies the running value by 8191 and adds the next field, with int overflow
    // wrapping. For example, versionMajor 3 gives 1*8191+3 = 8194 after the first step. Like
    // equals, this ignores the primitive flags, so objects that are equal always hash the same.
    int hashCode = 1;

    hashCode = hashCode * 8191 + versionMajor;

    hashCode = hashCode * 8191 + versionMinor;

    hashCode = hashCode * 8191 + versionRevision;

    hashCode = hashCode * 8191 + pcbRevision;

    // A set string adds the marker 131071 and then its own hash, while an unset one adds only
    // 524287, so null and set names land on different hashes.
    hashCode = hashCode * 8191 + ((isSetBuildName()) ? 131071 : 524287);
    if (isSetBuildName())
      hashCode = hashCode * 8191 + buildName.hashCode();

    // The boolean adds one of the same two markers: 131071 for true and 524287 for false.
    hashCode = hashCode * 8191 + ((nextBackplanePresent) ? 131071 : 524287);

    hashCode = hashCode * 8191 + ((isSetBaseboardsPresent()) ? 131071 : 524287);
    if (isSetBaseboardsPresent())
      hashCode = hashCode * 8191 + baseboardsPresent.hashCode();

    return hashCode;
  }

  /**
   * Orders field by field in id order. An unset field sorts before a set one, because Boolean
   * false is less than true, and two set fields are then compared by value. The first difference
   * decides the result, so a versionMajor of 2 against 5 gives a negative result before any later
   * field is looked at.
   */
  @Override
  public int compareTo(BackplaneInitializationData other) {
    // Reading other.getClass() throws NullPointerException when other is null. Objects of
    // different classes are ordered by class name.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    lastComparison = Boolean.valueOf(isSetVersionMajor()).compareTo(other.isSetVersionMajor());
    if (lastComparison != 0) {
      return lastComparison;
    }
    // This checks only this object's flag, because the comparison just before returned early if
    // the two flags differed.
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
    lastComparison = Boolean.valueOf(isSetNextBackplanePresent()).compareTo(other.isSetNextBackplanePresent());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetNextBackplanePresent()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.nextBackplanePresent, other.nextBackplanePresent);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetBaseboardsPresent()).compareTo(other.isSetBaseboardsPresent());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetBaseboardsPresent()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.baseboardsPresent, other.baseboardsPresent);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Unknown ids give null here, the same as findByThriftId.
   */
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Fills this object in place. The standard scheme assigns only the fields it finds in the data,
   * while the tuple scheme assigns all seven.
   */
  public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
    scheme(iprot).read(iprot, this);
  }

  /**
   * With the standard scheme, validate runs before any byte is written, so a null buildName or set
   * throws and nothing is emitted.
   */
  public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
    scheme(oprot).write(oprot, this);
  }

  /**
   * Prints every field whatever its flag says, for example
   * BackplaneInitializationData(versionMajor:1, versionMinor:0, ..., baseboardsPresent:[2, 5]). A
   * null reference field prints as "null".
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("BackplaneInitializationData(");
    boolean first = true;

    sb.append("versionMajor:");
    sb.append(this.versionMajor);
    first = false;
    // first is already false here, so a comma separator goes before every field after
    // versionMajor.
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
    sb.append("nextBackplanePresent:");
    sb.append(this.nextBackplanePresent);
    first = false;
    if (!first) sb.append(", ");
    sb.append("baseboardsPresent:");
    if (this.baseboardsPresent == null) {
      sb.append("null");
    } else {
      sb.append(this.baseboardsPresent);
    }
    first = false;
    sb.append(")");
    return sb.toString();
  }

  /**
   * Only the two reference fields can be checked by null here. The primitives' presence is checked
   * by the standard reader through their flags instead.
   */
  public void validate() throws org.apache.thrift.TException {
    // check for required fields
    if (buildName == null) {
      throw new org.apache.thrift.protocol.TProtocolException("Required field 'buildName' was not present! Struct: " + toString());
    }
    if (baseboardsPresent == null) {
      throw new org.apache.thrift.protocol.TProtocolException("Required field 'baseboardsPresent' was not present! Struct: " + toString());
    }
  }

  /**
   * Java serialization hands the stream to write wrapped as a Thrift compact protocol, so the
   * bytes are the Thrift encoding, not default field serialization. A TException is rethrown as
   * IOException.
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
      // Java deserialization does not run the constructor, so reset the isset flags here.
      __isset_bitfield = 0;
      // Missing or malformed data surfaces to the ObjectInputStream caller as an IOException
      // wrapping the Thrift exception.
      read(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(in)));
    } catch (org.apache.thrift.TException te) {
      throw new java.io.IOException(te);
    }
  }

  /**
   * getScheme builds a new scheme object on each call; the schemes hold no state of their own.
   */
  private static class BackplaneInitializationDataStandardSchemeFactory implements SchemeFactory {
    public BackplaneInitializationDataStandardScheme getScheme() {
      return new BackplaneInitializationDataStandardScheme();
    }
  }

  private static class BackplaneInitializationDataStandardScheme extends StandardScheme<BackplaneInitializationData> {

    /**
     * Reads tagged fields until the STOP marker. A known id is accepted only with its expected
     * wire type; a wrong type or an unknown id is skipped, so extra fields in the data are
     * tolerated. After the struct ends, the five primitive flags are checked, then validate checks
     * the two references.
     */
    public void read(org.apache.thrift.protocol.TProtocol iprot, BackplaneInitializationData struct) throws org.apache.thrift.TException {
      org.apache.thrift.protocol.TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        // STOP is the marker the standard writer puts after the last field, and it ends the loop.
        if (schemeField.type == org.apache.thrift.protocol.TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // VERSION_MAJOR
            if (schemeField.type == org.apache.thrift.protocol.TType.BYTE) {
              struct.versionMajor = iprot.readByte();
              struct.setVersionMajorIsSet(true);
            } else { 
              // Skipping consumes the mismatched value so the stream stays aligned. This field
              // then keeps its earlier value and flag.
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
          case 6: // NEXT_BACKPLANE_PRESENT
            if (schemeField.type == org.apache.thrift.protocol.TType.BOOL) {
              struct.nextBackplanePresent = iprot.readBool();
              struct.setNextBackplanePresentIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 7: // BASEBOARDS_PRESENT
            if (schemeField.type == org.apache.thrift.protocol.TType.SET) {
              {
                org.apache.thrift.protocol.TSet _set0 = iprot.readSetBegin();
                // Capacity is twice the announced count, so it does not rehash while filling. For
                // example, 3 elements gives capacity 6. Duplicate bytes in the data collapse into
                // one element.
                struct.baseboardsPresent = new HashSet<Byte>(2*_set0.size);
                for (int _i1 = 0; _i1 < _set0.size; ++_i1)
                {
                  byte _elem2;
                  _elem2 = iprot.readByte();
                  struct.baseboardsPresent.add(_elem2);
                }
                iprot.readSetEnd();
              }
              // The set is already non-null at this point, so this call with true changes nothing.
              struct.setBaseboardsPresentIsSet(true);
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
      if (!struct.isSetVersionMajor()) {
        // Missing fields are reported one at a time in id order, so only the first absent
        // primitive is named.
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
      if (!struct.isSetNextBackplanePresent()) {
        throw new org.apache.thrift.protocol.TProtocolException("Required field 'nextBackplanePresent' was not found in serialized data! Struct: " + toString());
      }
      // Runs after the flag checks, so a missing buildName or set is reported only when all five
      // primitives were present.
      struct.validate();
    }

    /**
     * Because validate runs first, the null checks on buildName and baseboardsPresent below always
     * pass. The five primitives are written unconditionally, even when their flags are clear.
     */
    public void write(org.apache.thrift.protocol.TProtocol oprot, BackplaneInitializationData struct) throws org.apache.thrift.TException {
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
      if (struct.buildName != null) {
        oprot.writeFieldBegin(BUILD_NAME_FIELD_DESC);
        oprot.writeString(struct.buildName);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldBegin(NEXT_BACKPLANE_PRESENT_FIELD_DESC);
      oprot.writeBool(struct.nextBackplanePresent);
      oprot.writeFieldEnd();
      if (struct.baseboardsPresent != null) {
        oprot.writeFieldBegin(BASEBOARDS_PRESENT_FIELD_DESC);
        {
          // The set header carries the element type and count, and the reader loops on that count.
          // Elements go out in the HashSet's iteration order.
          oprot.writeSetBegin(new org.apache.thrift.protocol.TSet(org.apache.thrift.protocol.TType.BYTE, struct.baseboardsPresent.size()));
          for (byte _iter3 : struct.baseboardsPresent)
          {
            oprot.writeByte(_iter3);
          }
          oprot.writeSetEnd();
        }
        oprot.writeFieldEnd();
      }
      // Ends the field list; the reader loop depends on this marker to stop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class BackplaneInitializationDataTupleSchemeFactory implements SchemeFactory {
    public BackplaneInitializationDataTupleScheme getScheme() {
      return new BackplaneInitializationDataTupleScheme();
    }
  }

  /**
   * Carries no field ids or types: the seven values go out in a fixed order, ids 1 to 7. Reader
   * and writer must therefore use the same layout, and any change in order or types breaks
   * reading.
   */
  private static class BackplaneInitializationDataTupleScheme extends TupleScheme<BackplaneInitializationData> {

    @Override
    public void write(org.apache.thrift.protocol.TProtocol prot, BackplaneInitializationData struct) throws org.apache.thrift.TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // No validate call comes before these writes, unlike the standard scheme.
      oprot.writeByte(struct.versionMajor);
      oprot.writeByte(struct.versionMinor);
      oprot.writeByte(struct.versionRevision);
      oprot.writeByte(struct.pcbRevision);
      oprot.writeString(struct.buildName);
      oprot.writeBool(struct.nextBackplanePresent);
      {
        // The set is written as a bare i32 count followed by the bytes, with no element type
        // header.
        oprot.writeI32(struct.baseboardsPresent.size());
        for (byte _iter4 : struct.baseboardsPresent)
        {
          oprot.writeByte(_iter4);
        }
      }
    }

    @Override
    public void read(org.apache.thrift.protocol.TProtocol prot, BackplaneInitializationData struct) throws org.apache.thrift.TException {
      // Reads the values in the exact order the tuple write used and raises every flag, since each
      // value is always present in this layout.
      TTupleProtocol iprot = (TTupleProtocol) prot;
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
      struct.nextBackplanePresent = iprot.readBool();
      struct.setNextBackplanePresentIsSet(true);
      {
        // Builds a TSet from the count just read, so the loop can use its size field. For example,
        // a count of 2 leads to exactly two readByte calls.
        org.apache.thrift.protocol.TSet _set5 = new org.apache.thrift.protocol.TSet(org.apache.thrift.protocol.TType.BYTE, iprot.readI32());
        struct.baseboardsPresent = new HashSet<Byte>(2*_set5.size);
        for (int _i6 = 0; _i6 < _set5.size; ++_i6)
        {
          byte _elem7;
          _elem7 = iprot.readByte();
          struct.baseboardsPresent.add(_elem7);
        }
      }
      struct.setBaseboardsPresentIsSet(true);
    }
  }

  /**
   * Compares the protocol's scheme class with StandardScheme; any other scheme class gets the
   * tuple factory. The result type S is taken from the call site, so the cast is unchecked.
   */
  private static <S extends IScheme> S scheme(org.apache.thrift.protocol.TProtocol proto) {
    return (org.apache.thrift.scheme.StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme();
  }
}
