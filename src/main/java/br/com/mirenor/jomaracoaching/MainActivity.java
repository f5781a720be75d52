/*
 * Main screen: one content frame whose fragment is swapped by a row of buttons, plus a task button
 * and a logout. onCreate first restores the saved user into ArmazenamentoLogin's static holders.
 * It then reads HOLDER_TAREFA to decide whether the task button shows, and finally displays the
 * section named by the intent's extra. exibir builds a new fragment on every call and replaces
 * whatever the frame held. onClick maps each button either to a section number or to another
 * activity.
 */
package br.com.mirenor.jomaracoaching;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import br.com.mirenor.jomaracoaching.fragments.AudioFragment;
import br.com.mirenor.jomaracoaching.fragments.MensagemFragment;
import br.com.mirenor.jomaracoaching.fragments.QuemSouFragment;
import br.com.mirenor.jomaracoaching.utils.ArmazenamentoLogin;
import br.com.mirenor.jomaracoaching.utils.InternetUtils;

/**
 * Shows the section that the "target" extra names: 1 messages, 2 podcast, anything else the
 * presentation.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The restore comes before the task button's visibility is read from HOLDER_TAREFA further
        // down.
        ArmazenamentoLogin al = new ArmazenamentoLogin(this);
        al.lembrarUsuarioSalvo();
        // The fragments' tasks check the network through the static context set here.
        new InternetUtils(this);

        findViewById(R.id.btQuemSou).setOnClickListener(this);
        findViewById(R.id.btMensagens).setOnClickListener(this);
        findViewById(R.id.btPodcast).setOnClickListener(this);
        findViewById(R.id.btSair).setOnClickListener(this);
        View btTarefa = findViewById(R.id.btTarefa);
        btTarefa.setOnClickListener(this);
        btTarefa.setVisibility(ArmazenamentoLogin.HOLDER_TAREFA ? View.VISIBLE : View.GONE);

        // A missing extra gives 0, which exibir treats as the presentation, as it does every value
        // other than 1 or 2.
        exibir(getIntent().getIntExtra("target", 0));
    }

    public void exibir(int target) {
        Fragment fragment;
        if (target == 1) {
            fragment = new MensagemFragment(this);
        } else if (target == 2) {
            fragment = new AudioFragment(this);
        } else {
            fragment = new QuemSouFragment();
        }
        // replace leaves exactly one fragment in flConteudo. No back-stack entry is added, so Back
        // leaves the activity instead of stepping back through sections.
        getSupportFragmentManager().beginTransaction().replace(R.id.flConteudo, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btQuemSou:
                exibir(0);
                break;
            case R.id.btMensagens:
                exibir(1);
                break;
            case R.id.btPodcast:
                exibir(2);
                break;
            case R.id.btTarefa:
                startActivity(new Intent(this, ExercicioActivity.class));
                break;
            case R.id.btSair:
                // The stored login is cleared before the login screen opens, and finish removes
                // this screen so Back from the login screen cannot return to it.
                new ArmazenamentoLogin(this).deslogarUsuario();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
    }
}
