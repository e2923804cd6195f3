/*
 * An interface with no methods; it only marks the types that implement it.
 */
package com.zenlaro.client.android.component.factory;

public interface ComponentFactory {
}
