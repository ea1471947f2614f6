/*
 * Immutable record of one row: the constructor stores five strings and the getters only read them
 * back. It has the same fields as Doctor.
 */
package info.androidhive.doctorec.entities;

/**
 * One row of a list screen, as the backend sends it.
 */
public class Centromedico {

    private String id;
    private String names;
    private String last_name;
    private String profile_picture;
    private String specialty_name;

    /**
     * Values are stored as given, nulls included; nothing is trimmed or cleaned here, so readers
     * of these getters must handle empty or "null" text themselves.
     */
    public Centromedico(String id, String names, String last_name, String profile_picture, String specialty_name) {
        this.id = id;
        this.names = names;
        this.last_name = last_name;
        this.profile_picture = profile_picture;
        this.specialty_name = specialty_name;
    }

    public String getId() {
        return id;
    }

    public String getNames() {
        return names;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public String getSpecialty_name() {
        return specialty_name;
    }
}
