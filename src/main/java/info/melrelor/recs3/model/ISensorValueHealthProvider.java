package info.melrelor.recs3.model;

/**
 * An instance of this class provides a current sensor value and its health state,
 * for example a temperature or humidity sensor.
 */
public interface ISensorValueHealthProvider extends ISensorValueProvider, IHealthProvider
{
}
