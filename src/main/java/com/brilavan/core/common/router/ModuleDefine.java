/*
 * Shared string constants. GEN_NAME, SEPARATOR and a service's simple name join to form the
 * provider class names in ROOT_PAKCAGE, as in ServicesImplGen$$PayManagerService.
 */
package com.brilavan.core.common.router;

public class ModuleDefine {

    public static final String SP_NAME = "ModuleServiceManager";
    public static final String KEY_SERVICE_IMPL_CACHE = "servicesImplTableCache";
    public static final String KEY_VERSION = "version";
    public static final String KEY_VERSION_NAME = "version_name";

    public static final String GEN_NAME = "ServicesImplGen";
    public static final String SEPARATOR = "$$";
    public static final String ROOT_PAKCAGE = "com.brilavan.core.common.router.gen";

}
