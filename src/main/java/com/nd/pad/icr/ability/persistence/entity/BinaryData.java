package com.nd.pad.icr.ability.persistence.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.nd.pad.icr.ability.persistence.dao.BinaryDataDao;

/**
 * Binary data stored by key (DataPersister's byte arrays).
 */
@DatabaseTable(tableName = "binary_data", daoClass = BinaryDataDao.class)
public class BinaryData {
    @DatabaseField(generatedId = true, columnName = "id")
    private Long id;

    @DatabaseField(columnName = "c_key", unique = true)
    private String key;

    @DatabaseField(columnName = "c_data", dataType = DataType.BYTE_ARRAY)
    private byte[] data;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "BinaryData{id=" + id + ", key=" + key + ", size=" + (data == null ? 0 : data.length) + "}";
    }
}
