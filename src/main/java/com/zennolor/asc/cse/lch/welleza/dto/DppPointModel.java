/*
 * Data holder for one point model: id, name, category, a start and end code, and minor and patch
 * values that are reset whenever either code changes. copyFrom and the copy constructor copy every
 * field by reference, which is enough because each field is an immutable String or Integer.
 */
package com.zennolor.asc.cse.lch.welleza.dto;

import java.io.Serializable;

public class DppPointModel implements Serializable {

	private String id;
	private String name;
	private String category;
	private Integer startCode;
	private Integer endCode;
	private Integer minorValue;
	private Integer patchValue;

	public DppPointModel() {}
	public DppPointModel(DppPointModel src) {
		this.copyFrom(src);
	}

	// getter
	public String getCategory() {
		return category;
	}
	public Integer getStartCode() {
		return startCode;
	}
	public Integer getEndCode() {
		return endCode;
	}
	public String getId() {
		return id;
	}
	public Integer getMinorValue() {
		return minorValue;
	}
	public Integer getPatchValue() {
		return patchValue;
	}
	public String getName() {
		return name;
	}

	// other
    public void copyFrom(DppPointModel src) {
        this.id = src.id;
        this.name = src.name;
        this.category = src.category;
        this.startCode = src.startCode;
        this.endCode = src.endCode;
        this.minorValue = src.minorValue;
        this.patchValue = src.patchValue;
    }

	// setter
    public void setCategory(String category) {
        this.category = category;
    }
    /**
     * Setting the start code clears minorValue and patchValue, so callers must set the codes first
     * and the minor and patch values afterwards.
     */
    public void setStartCode(Integer startCode) {
        this.startCode = startCode;
        this.minorValue = null;
        this.patchValue = null;
    }
    /**
     * Clears minorValue and patchValue in the same way as setStartCode.
     */
    public void setEndCode(Integer endCode) {
        this.endCode = endCode;
        this.minorValue = null;
        this.patchValue = null;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setMinorValue(Integer minorValue) {
        this.minorValue = minorValue;
    }
    public void setPatchValue(Integer patchValue) {
        this.patchValue = patchValue;
    }
    public void setName(String name) {
        this.name = name;
    }

	// other
	@Override
	public String toString() {
		// Minor and patch values are left out of this text.
		return "(" + getId() + "," + getName() + "," + getCategory() + "," + getStartCode() + "," + getEndCode() + ")";
	}
}
