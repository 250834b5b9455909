/*
 * Adds a single NAME column on top of BaseEntity for subclasses such as Filter and Report; nothing
 * here rejects a null or repeated name.
 */
package be.wellalix.ibs6.ort.model;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.xml.bind.annotation.XmlTransient;

/**
 * An entity known by a name. Only named entities make the DAOs post saved, updated and removed
 * events.
 */
@MappedSuperclass
@XmlTransient
public abstract class Named extends BaseEntity {

	@Column(name = "NAME")
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
