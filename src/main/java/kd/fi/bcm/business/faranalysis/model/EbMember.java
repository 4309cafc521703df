package kd.fi.bcm.business.faranalysis.model;

/**
 * A member of an EB dataset, as the EB budget service answers it.
 */
public class EbMember {

    private String number;
    private String name;
    private String dimNumber;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public void setDimNumber(String dimNumber) {
        this.dimNumber = dimNumber;
    }
}
