package net.zenvotro.winbase.proguard;

/**
 * 标记基类: 继承它的类按名字反射加载, 混淆时保留类名和成员
 */
public class WinUnProguard {
}
