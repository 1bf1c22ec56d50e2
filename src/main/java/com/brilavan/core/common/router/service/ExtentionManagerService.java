/*
 * Declares no members of its own; its whole contract comes from BaseManagerService.
 */
package com.brilavan.core.common.router.service;

public interface ExtentionManagerService extends BaseManagerService{

}
