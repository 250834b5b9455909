/*
 * Gives every persistent model class one generated Long key and one Long lock counter. Both are
 * mapped once here and inherited by subclasses such as Named, Statement and Synchronize. Both are
 * null on a new object until the persistence provider fills them, and isNew reads the key to tell
 * unsaved objects from stored ones.
 */
package be.wellalix.ibs6.ort.model;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Version;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Root of every entity: a generated id and an optimistic lock version. Ids come from OpenJPA's
 * table sequence (OPENJPA_SEQUENCE_TABLE, row ID 0), which the pilot migration also draws from.
 * Neither value is read from or written to XML.
 */
@MappedSuperclass
@XmlTransient
public abstract class BaseEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Column(name = "ID")
	private Long id;

	/**
	 * JPA raises this counter on each update and rejects a write whose counter no longer matches
	 * the stored row.
	 */
	@Version
	@Column(name = "VERSION")
	private Long version;

	@XmlTransient
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@XmlTransient
	public Long getVersion() {
		return version;
	}

	public void setVersion(Long version) {
		this.version = version;
	}

	/**
	 * True while no id has been given, which makes the DAO persist instead of merge.
	 */
	public boolean isNew() {
		return id == null;
	}
}
