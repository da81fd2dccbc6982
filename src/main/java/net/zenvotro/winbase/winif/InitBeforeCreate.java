package net.zenvotro.winbase.winif;

/**
 * 在 onCreate 之前传入初始化参数
 */
public interface InitBeforeCreate {
    void initBeforeCreate(Object... params);
}
