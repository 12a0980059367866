package info.melrelor.recs3.model;

/**
 * A (virtual) PCIe switch of the RECS highscale RCU.
 */
public interface PCIeSwitch extends Switch
{
}
