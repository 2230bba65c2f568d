package com.nd.pad.icr.ability.persistence;

import java.util.Set;

/**
 * 
 * 数据存储接口,支持如下几种格式数据的存取: 
 * 1. String
 * 2. Set<String>
 * 3. byte[]
 * 4. 其他对象
 *
 */

public interface DataPersistService {

    /**
     * Service name constant. Each value kind has its own save and query overload. Overloads are
     * chosen by static type, so a String or byte[] held in an Object variable goes through
     * save(String, Object), not its dedicated overload.
     */
    String SERVICE_NAME = "data_persist_service";

    /**
     * 保存属性信息。若已存在相关数据则更新，否则保存。
     * 
     * @param infoName
     * @param infoValue 
     * @return 保存成功或失败(true / false) 
     */
    boolean save(String infoName, String infoValue);
    
    /**
     * 保存属性信息。若已存在相关数据则更新，否则保存。
     * 
     * @param infoName
     * @param infoValue
     * @return 保存成功或失败(true / false) 
     */
    boolean save(String infoName, Set<String> infoValue);
    
    /**
     * 保存属性信息。若已存在相关数据则更新，否则保存。
     * 
     * @param infoName
     * @param infoValue
     * @return 保存成功或失败(true / false) 
     */
    boolean save(String infoName, byte[] infoValue);
    
    /**
     * 保存属性信息。若已存在相关数据则更新，否则保存。
     * 
     * @param infoName
     * @param infoValue
     * @return 保存成功或失败(true / false) 
     */
    boolean save(String infoName, Object infoValue);
    
    /**
     * 返回保存的属性信息。 
     * 
     * @param infoName
     * @return 保存的数据 
     */
    String query(String infoName);
    
    /**
     * 返回保存的属性信息。 
     * 
     * @param infoName
     * @return 保存的数据 
     */
    byte[] queryBytes(String infoName);
    
    /**
     * 返回保存的属性信息。 
     * 
     * @param infoName
     * @return 保存的数据 
     */
    Set<String> querySet(String infoName);
    
    /**
     * 返回保存的属性信息。 
     * 
     * @param infoName
     * @param clz
     * @return 保存的数据 
     */
    <T> T query(String infoName, Class<T> clz);
    
    /**
     * 清除数据。 
     * 
     * @param infoName 
     */
    void delete(String infoName);

}
