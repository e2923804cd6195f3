/*
 * A class that implements ComponentFactory and adds no members of its own.
 */
package com.zenlaro.client.android.component.factory;

public class DefaultComponentFactory implements ComponentFactory {
}
