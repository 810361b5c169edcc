/*
 * Runs a login and registration screen guarded by a text captcha drawn from the CaptchaGenerator
 * singleton. The login and signup buttons run the same checks (captcha, non-empty fields, an "@"
 * in the username). They then call MemberApi with the lowercased username and the MD5 of the
 * password, on the io scheduler, and get the reply on the main thread. A reply counts as success
 * only when its ucode is non-empty: then ucode and email are saved through PrefsUtil and the
 * screen closes. Otherwise a toast shows an error text picked from the reply.
 */
package com.lanridor.kboxth.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.lanridor.kboxth.R
import com.lanridor.kboxth.model.TUModel

import app.video.api.MemberApi
import app.video.api.RetrofitClient
import app.video.util.CaptchaGenerator
import app.video.util.Md5Util
import app.video.util.PrefsUtil

import com.bumptech.glide.Glide

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : AppCompatActivity() {

    //校验验证码是否正确
    fun verifyCheckCode(): Boolean {
        // Compares the typed text with the generator's current code by exact string equality, so
        // case and spaces count: "ab12" against "AB12" fails, shows the captcha error toast and
        // returns false.
        var isCorrect = true
        if(et_code.text.toString()!=CaptchaGenerator.getInstance().code){
            Toast.makeText(this@LoginActivity,getString(R.string.txt_captcha_err),Toast.LENGTH_LONG).show()
            isCorrect = false
        }
        return isCorrect
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Synthetic view properties such as rl_exit resolve only after this layout is set, so
        // every listener below must be set up after it.
        setContentView(R.layout.activity_login)

        rl_exit.setOnClickListener {
            finish()
        }

        tv_forgetpass.setOnClickListener {
            val intent = Intent(this@LoginActivity, CusWebActivity::class.java)
            intent.putExtra("weburl","https://box.example/member.php?mod=repsw")
            startActivity(intent)
        }

        // 显示验证码图片，点击后刷新
        Glide.with(this).load(CaptchaGenerator.getInstance().render()).into(iv_code)

        // Each tap loads a new render into the same view, and verifyCheckCode reads the
        // generator's code at click time.
        iv_code.setOnClickListener {
            Glide.with(this@LoginActivity).load(CaptchaGenerator.getInstance().render()).into(iv_code)
        }

        login.setOnClickListener {
            // && stops at the first failed check, so a wrong captcha skips the other checks and
            // shows its own toast plus the form toast below. The email test only looks for "@"
            // anywhere, so "a@" passes.
            if(verifyCheckCode()&&username.text.toString().isNotEmpty()&&password.text.toString().isNotEmpty()&&username.text.toString().contains("@")){
                var memberApi = RetrofitClient.getRetrofit().create(MemberApi::class.java)
                memberApi.login("17","YOUR_API_KEY", username.text.toString().toLowerCase(), Md5Util.INSTANCE.md5(password.text.toString()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<TUModel> {
                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onNext(t: TUModel) {
                            // Success depends on ucode, not on the code field; a 400 and any other
                            // code give the same user_pass_f text.
                            if(t.getUcode() == null || t.getUcode().length == 0){
                                if(t.getCode()==400){
                                    Toast.makeText(this@LoginActivity,getString(R.string.user_pass_f),Toast.LENGTH_LONG).show()
                                }else{
                                    Toast.makeText(this@LoginActivity,getString(R.string.user_pass_f),Toast.LENGTH_LONG).show()
                                }
                            }else{
                                Toast.makeText(this@LoginActivity,getString(R.string.login_succ),Toast.LENGTH_LONG).show()
                                // The saved keys are "usercode" and "emailcode", and finish() runs
                                // only after both are written.
                                PrefsUtil.putString("usercode",t.getUcode(),this@LoginActivity)
                                PrefsUtil.putString("emailcode",t.getEmail(),this@LoginActivity)
                                finish()
                            }

                        }

                        // Network and parsing failures land here; the screen stays open so the
                        // user can try again.
                        override fun onError(e: Throwable) {
                            Toast.makeText(this@LoginActivity,getString(R.string.login_err),Toast.LENGTH_LONG).show()
                        }

                        override fun onComplete() {
                        }
                    })

            }else{
                Toast.makeText(this@LoginActivity,getString(R.string.login_form_valid),Toast.LENGTH_LONG).show()
            }
        }

        signup.setOnClickListener {
            if(verifyCheckCode()&&username.text.toString().isNotEmpty()&&password.text.toString().isNotEmpty()&&username.text.toString().contains("@")){
                var memberApi = RetrofitClient.getRetrofit().create(MemberApi::class.java)
                memberApi.createUser("17","YOUR_API_KEY", username.text.toString().toLowerCase(), Md5Util.INSTANCE.md5(password.text.toString()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<TUModel> {
                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onNext(t: TUModel) {
                            if(t.getUcode() == null || t.getUcode().length == 0){
                                // For signup, only code 401 selects the email-specific error;
                                // every other reply with an empty ucode gets the generic one.
                                if(t.getCode()==401){
                                    Toast.makeText(this@LoginActivity,getString(R.string.user_reg_emailerror),Toast.LENGTH_LONG).show()
                                }else{
                                    Toast.makeText(this@LoginActivity,getString(R.string.user_reg_err),Toast.LENGTH_LONG).show()
                                }
                            }else{
                                Toast.makeText(this@LoginActivity,getString(R.string.user_reg_succ),Toast.LENGTH_LONG).show()
                                // A successful registration saves the same two keys as login, so
                                // it leaves the same stored state.
                                PrefsUtil.putString("usercode",t.getUcode(),this@LoginActivity)
                                PrefsUtil.putString("emailcode",t.getEmail(),this@LoginActivity)
                                finish()
                            }

                        }

                        override fun onError(e: Throwable) {
                            Toast.makeText(this@LoginActivity,getString(R.string.user_reg_loginerr),Toast.LENGTH_LONG).show()
                        }

                        override fun onComplete() {
                        }
                    })

            }else{
                Toast.makeText(this@LoginActivity,getString(R.string.login_form_valid),Toast.LENGTH_LONG).show()
            }

        }


    }

}
