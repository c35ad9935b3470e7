/*
 * Runs two AntiTamper checks before LicenseManager.isLicenseValid and forces it to return false if
 * either fails. When both pass, the original method decides.
 */
package com.renravia.tensurajs.mixin;

import com.renravia.tensurajs.license.AntiTamper;
import com.renravia.tensurajs.license.LicenseManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = LicenseManager.class, remap = false)
public class LicenseProtectionMixin {
    
    @Inject(method = "isLicenseValid", at = @At("HEAD"), remap = false, cancellable = true)
    private static void protectLicenseValidation(CallbackInfoReturnable<Boolean> cir) {
        // Check for tampering
        if (AntiTamper.isTamperDetected()) {
            cir.setReturnValue(false);
            // Returning here skips the URL check once tampering is already reported.
            return;
        }

        // Additional API URL validation
        if (!AntiTamper.validateApiUrlIntegrity()) {
            // A failed URL check is also reported through detectTampering, with a null second
            // argument, before the result is forced to false.
            AntiTamper.detectTampering("API URL integrity check failed in protected license validation", null);
            cir.setReturnValue(false);
            return;
        }
    }
}
