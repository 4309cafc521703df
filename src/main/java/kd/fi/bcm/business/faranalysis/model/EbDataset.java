/*
 * Plain mutable bean whose id, number and name are stored and returned unchanged, nulls included,
 * with every field null until set.
 */
package kd.fi.bcm.business.faranalysis.model;

/**
 * An EB dataset, as the EB budget service answers it.
 */
public class EbDataset {

    private Long id;
    private String number;
    private String name;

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
}
