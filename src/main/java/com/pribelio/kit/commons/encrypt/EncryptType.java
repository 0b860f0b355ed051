/*
 * Numeric codes for the supported cipher kinds, with DEFAULT (-1) for plain or unreadable data.
 * valueOfType maps a stored code back to its constant.
 */
package com.pribelio.kit.commons.encrypt;

/**
 * 加密类型
 *
 */
public enum EncryptType {
    /**
     * 默认类型(包括明文和错误加密数据)
     */
    DEFAULT(-1),
    /**
     * AES加密
     */
    AES(0),

    /**
     * AES256加密
     */
    AES_256(1),
    /**
     * DES加密
     */
    DES(2);

    private int type;

    private EncryptType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * 根据type获取Status
     *
     * @param type
     * @return
     */
    public static EncryptType valueOfType(int type) {
        // Linear scan over values(); an unknown code such as 7 returns DEFAULT instead of
        // throwing.
        for (EncryptType status : values()) {
            if (status.type == type) {
                return status;
            }
        }
        return EncryptType.DEFAULT;
    }

}
