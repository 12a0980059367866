package info.melrelor.recs3.model;

/**
 * This class models a TOR server board as described in the RECS 3 specifications (see RECS3000Documentation.pdf).
 * 
 */
public interface TORServer extends Master {

}
