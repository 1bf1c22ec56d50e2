/*
 * Checks the lookups ObFileRealUtils answers from its mapping asset: class names, method names
 * with an optional parameter list, and module presence.
 */
package com.brilavan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brilavan.core.common.utils.ObFileRealUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObFileRealUtilsTest {

    @Test
    public void mappingAssetMapsClassesMethodsAndModules() {
        Application app = RuntimeEnvironment.getApplication();
        ObFileRealUtils utils = ObFileRealUtils.getInstance(app);
        assertEquals("a.b.c:", utils.getMappingPath("com.brilavan.game.Hero"));
        // An unmapped class name comes back unchanged.
        assertEquals("not.Mapped", utils.getMappingPath("not.Mapped"));
        assertEquals(" a", utils.getMethodMappingPath("com.brilavan.game.Hero", "attack"));
        // Omitting the parameter list and passing an empty one find the same method.
        assertEquals(" a", utils.getMethodMappingPath("com.brilavan.game.Hero", "attack", ""));
        assertEquals(" b", utils.getMethodMappingPath("com.brilavan.game.Hero", "hit", "int,int,java.lang.String"));
        // Parameters are a comma-separated list of type names that must match in full. int,long
        // matches nothing and gives an empty string, as does an unmapped class.
        assertEquals("", utils.getMethodMappingPath("com.brilavan.game.Hero", "hit", "int,long"));
        assertEquals("", utils.getMethodMappingPath("not.Mapped", "attack"));

        assertTrue(utils.isExistModule(app, "ad:gdt"));
        // not in the mapping: the wbVersions folder decides
        assertTrue(utils.isExistModule(app, "social:wechat"));
        // A module absent from both the mapping and the wbVersions folder is reported missing, as
        // is a name with no colon.
        assertFalse(utils.isExistModule(app, "pay:huawei"));
        assertFalse(utils.isExistModule(app, "nomodule"));
    }
}
