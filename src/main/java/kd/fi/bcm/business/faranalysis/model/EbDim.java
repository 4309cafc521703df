/*
 * Plain mutable bean for a dataset dimension: id, number, display name and short number are set
 * and read without checks or defaults, so every field stays null until its setter runs.
 */
package kd.fi.bcm.business.faranalysis.model;

/**
 * A dimension of an EB dataset, as the EB budget service answers it.
 */
public class EbDim {

    private Long id;
    private String number;
    private String name;
    private String shortNumber;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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

    public String getShortNumber() {
        return shortNumber;
    }

    public void setShortNumber(String shortNumber) {
        this.shortNumber = shortNumber;
    }
}
