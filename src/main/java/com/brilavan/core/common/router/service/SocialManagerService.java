/*
 * Adds no methods to BaseManagerService; it only names a distinct manager type.
 */
package com.brilavan.core.common.router.service;

public interface SocialManagerService extends BaseManagerService{
}
