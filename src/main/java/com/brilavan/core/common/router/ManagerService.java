/*
 * Holds one public static reference per service interface, each resolved through
 * ModuleManager.INSTANCE.getService with the interface's class as key. All eighteen lookups run
 * once, in the order listed, when the JVM initializes this class, which happens on the first read
 * of any of these fields. Later reads get the stored references without another lookup. Callers
 * therefore reach a service as a plain field such as ManagerService.PayManagerServiceImp and never
 * call the lookup themselves. The fields are not final, so any code can overwrite one after
 * initialization, and every reader then sees the replacement.
 */
package com.brilavan.core.common.router;

import com.brilavan.core.common.router.service.AdManagerService;
import com.brilavan.core.common.router.service.ExtentionManagerService;
import com.brilavan.core.common.router.service.IntegralManagerService;
import com.brilavan.core.common.router.service.MessageManagerService;
import com.brilavan.core.common.router.service.NativeAdService;
import com.brilavan.core.common.router.service.NewIntergralManagerService;
import com.brilavan.core.common.router.service.NoLoginAntiAddictionExtService;
import com.brilavan.core.common.router.service.PayCommonService;
import com.brilavan.core.common.router.service.PayManagerService;
import com.brilavan.core.common.router.service.PushManagerService;
import com.brilavan.core.common.router.service.QuestionManagerService;
import com.brilavan.core.common.router.service.RedeemManagerService;
import com.brilavan.core.common.router.service.RsManagerService;
import com.brilavan.core.common.router.service.SelfLaunchService;
import com.brilavan.core.common.router.service.SocialManagerService;
import com.brilavan.core.common.router.service.SurveyManagerService;
import com.brilavan.core.common.router.service.TjManagerService;
import com.brilavan.core.common.router.service.TrackManagerService;

public class ManagerService {

     /**
      * Field names do not always follow the type spelling: NewIntegralManagerServiceImp holds the
      * NewIntergralManagerService lookup, RedeeManagerServiceImp the RedeemManagerService one and
      * SuveyManagerServiceImp the SurveyManagerService one, so find a service by its declared
      * type.
      */
     public static AdManagerService AdManagerServiceImp;
     public static TjManagerService TjManagerServiceImp;
     public static TrackManagerService TrackManagerServiceImp;
     public static PushManagerService PushManagerServiceImp;
     public static PayManagerService PayManagerServiceImp;
     public static SocialManagerService SocialManagerServiceImp;
     public static ExtentionManagerService ExtentionManagerServiceImp;
     public static RsManagerService RsManagerServiceImp;
     public static IntegralManagerService IntegralManagerServiceImp;
     public static NewIntergralManagerService NewIntegralManagerServiceImp;
     public static RedeemManagerService RedeeManagerServiceImp;
     public static QuestionManagerService QuestionManagerServiceImp;
     public static SurveyManagerService SuveyManagerServiceImp;
     public static MessageManagerService MessageManagerServiceImp;
     /**
      * These last four fields use lower camel case names but are filled the same way as the fields
      * above.
      */
     public static NoLoginAntiAddictionExtService noLoginAntiAddictionExtService;
     public static NativeAdService nativeAdService;
     public static PayCommonService payCommonService;
     public static SelfLaunchService selfLaunchService;

    static {
        // Runs once per class load. For a type with no registered implementation, the field keeps
        // whatever ModuleManager.getService returns for it. An exception from any lookup here
        // aborts initialization of ManagerService as a whole, so every field becomes unreachable,
        // not just the one whose lookup failed.
        AdManagerServiceImp = ModuleManager.INSTANCE.getService(AdManagerService.class);
        TjManagerServiceImp = ModuleManager.INSTANCE.getService(TjManagerService.class);
        TrackManagerServiceImp = ModuleManager.INSTANCE.getService(TrackManagerService.class);
        PushManagerServiceImp = ModuleManager.INSTANCE.getService(PushManagerService.class);
        PayManagerServiceImp = ModuleManager.INSTANCE.getService(PayManagerService.class);
        SocialManagerServiceImp = ModuleManager.INSTANCE.getService(SocialManagerService.class);
        ExtentionManagerServiceImp = ModuleManager.INSTANCE.getService(ExtentionManagerService.class);
        RsManagerServiceImp = ModuleManager.INSTANCE.getService(RsManagerService.class);
        IntegralManagerServiceImp = ModuleManager.INSTANCE.getService(IntegralManagerService.class);
        NewIntegralManagerServiceImp = ModuleManager.INSTANCE.getService(NewIntergralManagerService.class);
        RedeeManagerServiceImp = ModuleManager.INSTANCE.getService(RedeemManagerService.class);
        QuestionManagerServiceImp = ModuleManager.INSTANCE.getService(QuestionManagerService.class);
        SuveyManagerServiceImp = ModuleManager.INSTANCE.getService(SurveyManagerService.class);
        MessageManagerServiceImp = ModuleManager.INSTANCE.getService(MessageManagerService.class);
        noLoginAntiAddictionExtService = ModuleManager.INSTANCE.getService(NoLoginAntiAddictionExtService.class);
        nativeAdService = ModuleManager.INSTANCE.getService(NativeAdService.class);
        payCommonService = ModuleManager.INSTANCE.getService(PayCommonService.class);
        selfLaunchService = ModuleManager.INSTANCE.getService(SelfLaunchService.class);

    }
}
