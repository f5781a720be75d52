/*
 * Shows audio messages in a RecyclerView, newest first, and plays them through one MediaPlayer
 * shared by all rows. The constructor reverses the input into lista, then prepare() wraps each
 * message in a HelperMensagem that holds the row's progress and loading flag; lista and
 * listaMensagem must stay index-aligned. Tapping a row's play button either plays or pauses
 * through iniciarMusica, or, when the file is not on disk, starts the DownloadAudio service. That
 * service reports back to ResultReceiverListener, which plays or refreshes the row. playing holds
 * the id of the message last handed to the player, and posicaoAtual holds the row last started or
 * downloading.
 */
package br.com.mirenor.jomaracoaching.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.mirenor.jomaracoaching.R;
import br.com.mirenor.jomaracoaching.dao.MensagemAudioDao;
import br.com.mirenor.jomaracoaching.model.MensagemAudio;
import br.com.mirenor.jomaracoaching.service.DownloadAudio;
import br.com.mirenor.jomaracoaching.utils.ArmazenamentoLogin;
import br.com.mirenor.jomaracoaching.utils.FileUtils;
import br.com.mirenor.jomaracoaching.utils.InternetUtils;
import br.com.mirenor.jomaracoaching.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.viewHolder> {
    /**
     * Same order and size as listaMensagem; prepare() builds one from the other, and removeItemAt
     * removes from both at the same index.
     */
    private List<MensagemAudio> lista;
    private List<HelperMensagem> listaMensagem;
    private LayoutInflater inflater;
    private Activity contexto;
    private MediaPlayer player;
    /**
     * Id of the message last loaded into the player. stopAudio does not clear it, so checks that
     * use it also test player == null.
     */
    private long playing;
    /**
     * Adapter position of the row last started or sent to download; it starts at 0.
     */
    private int posicaoAtual;
	private Bitmap bitmap;

    public AudioAdapter(Activity c, List<MensagemAudio> list) {
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lista = new ArrayList<MensagemAudio>();

        // reversed order: newest first
        for (MensagemAudio it : list) {
            // Inserting each item at index 0 reverses the input, so [a, b, c] becomes [c, b, a].
            lista.add(0, it);
        }

        contexto = c;

		ArmazenamentoLogin al = new ArmazenamentoLogin(contexto);
    	al.lembrarUsuarioSalvo();

		Point size = new Point();
		contexto.getWindowManager().getDefaultDisplay().getSize(size);
		// Half the display width in pixels, for example 540 on a screen 1080 wide, passed as the
		// size for the background bitmap.
		int h = (int)(size.x * 0.5);
		
        FileUtils fu = new FileUtils(c);
		// A saved background is tried only when the flag says one was downloaded.
		if(ArmazenamentoLogin.HOLDER_IMAGEM_BAIXADA)
		{
			  
        	bitmap = fu.getBitmapBackground(ArmazenamentoLogin.HOLDER_BACKGROUND,h,false);
        }
        
		// When there was no saved image or it failed to decode, the bundled asset is used and the
		// flag is cleared and persisted, so later instances skip the saved file.
		if(bitmap == null)
        {
        	bitmap = fu.decodeAssetsFileBackground("background.jpg",h,false);
        	ArmazenamentoLogin.HOLDER_IMAGEM_BAIXADA = false;
        	al.salvarUsuario();
        }
        
        // Must run after lista is filled, since listaMensagem is built from it.
        prepare();
    }

    /**
     * Builds listaMensagem in the same order as lista. Durations missing in the database (0) are
     * read from the file and saved back. A duration that fails to save is only logged, so
     * listaMensagem keeps every item of lista.
     */
    void prepare() {
        try {
            FileUtils fu = new FileUtils(contexto);
            MensagemAudioDao dao = new MensagemAudioDao(contexto);

            listaMensagem = new ArrayList<HelperMensagem>();
            for (MensagemAudio m : lista) {
                // Messages with no audio name, or with a duration already stored, are wrapped
                // without touching the file.
                if (!m.getNomeAudio().equals("") && m.getDuracaoAudio() == 0) {
                    if (fu.getDuracaoAudio(m.getId(), m.getNomeAudio()) != 0) {
                        m.setDuracaoAudio(fu.getDuracaoAudio(m.getId(), m.getNomeAudio()));
                        try {
                            dao.update(m);
                        } catch (SQLException ex) {
                            Log.e("JomaraCoaching", "calculando a duração", ex);
                        }
                    }
                }
                listaMensagem.add(new HelperMensagem(m));
            }
        }
        catch (SQLException ex) {
            Log.e("JomaraCoaching", "calculando a duração", ex);
        }
    }

    public List<MensagemAudio> getLista() {
        return lista;
    }

    /**
     * Removing from both lists at the same index keeps them aligned for onBindViewHolder and the
     * download callback.
     */
    public void removeItemAt(int i) {
        lista.remove(i);
        listaMensagem.remove(i);
        notifyItemRemoved(i);
    }

    /**
     * Releases the player and sets it to null, so the next play builds a new one; it does nothing
     * when no player exists.
     */
    public void stopAudio() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_audio, parent, false);
        viewHolder vh = new viewHolder(v);

        return vh;
    }

    /**
     * Loads the file into a fresh player and prepares it asynchronously. The listener then starts
     * playback, seeks to the saved percentage and rebinds the row so its button shows pause.
     */
    void iniciarMusica(HelperMensagem m, File audio, int position) {
        playing = m.mensagem.getId();
        // Rebinds the previously active row so its button goes back to play.
        if (posicaoAtual != position) {
            notifyItemChanged(posicaoAtual);
        }

        // Releases the old player first, so only one player is ever active.
        stopAudio();

        player = new MediaPlayer();
        Log.v("AUDIO PATH", audio.getAbsolutePath().toString());
        try {
            player.setDataSource(audio.getAbsolutePath().toString());
            player.prepareAsync();
        } catch (IOException e) {
            Log.v("AUDIO ERROR", "ERROR WHEN SETING DATA SOURCE");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player.start();
                // Integer maths on a percentage: progresso 50 with a 200000 ms duration seeks to
                // 100000 ms.
                player.seekTo((m.progresso * mp.getDuration()) / 100);
                posicaoAtual = position;
                // Rebinds the row so it leaves the loading state and shows pause.
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public void onBindViewHolder(final viewHolder holder, final int position) {
        final HelperMensagem m = listaMensagem.get(position);

        // The stored duration is in seconds, so 125 gives min 2 and seg 5.
        int min = m.mensagem.getDuracaoAudio() / 60;
        int seg = m.mensagem.getDuracaoAudio() % 60;

        // Rows are recycled, so every visibility is reset on each bind rather than kept from an
        // earlier item.
        holder.ibControle.setVisibility(View.VISIBLE);
        holder.ivLoading.setVisibility(m.carregando ? View.VISIBLE : View.INVISIBLE);
        holder.tvTitulo.setVisibility(View.VISIBLE);
        holder.tvTempo.setVisibility(View.VISIBLE);
        holder.ivStop.setVisibility(View.VISIBLE);

        holder.tvTitulo.setText(m.mensagem.getTitulo());
        holder.tvTempo.setText(StringUtils.getTempo(min, seg));

        // Pause shows only when the player exists, holds this message and is currently playing;
        // every other case shows play.
        if (player == null || playing != m.mensagem.getId() || !player.isPlaying()) {
            holder.ibControle.setImageResource(R.drawable.ic_play);
        } else {
            holder.ibControle.setImageResource(R.drawable.ic_pause);
        }

        holder.ibControle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's position now, which removals above it may have changed since the bind.
                int position = holder.getAdapterPosition();
                FileUtils fu = new FileUtils(contexto);
                final File audio = fu.getAudio(m.mensagem.getId(), m.mensagem.getNomeAudio());

                // Whether the file is on disk decides between playing now and downloading first.
                if (audio.exists()) {
                    // A different message, or a player released by stop, needs a new player;
                    // otherwise the same player is toggled between pause and play.
                    if (playing != m.mensagem.getId() || player == null) {
                        iniciarMusica(m, audio, position);
                        holder.ibControle.setImageResource(R.drawable.ic_pause);
                    } else {
                        if (player != null) {
                            if (player.isPlaying()) {
                                player.pause();
                                holder.ibControle.setImageResource(R.drawable.ic_play);
                            } else {
                                player.start();
                                holder.ibControle.setImageResource(R.drawable.ic_pause);
                                posicaoAtual = position;
                            }
                        }
                    }
                } else {
                    // audio not on disk yet: download it through the service
                    m.carregando = true;
                    // The spinner replaces the play button until the download finishes and the row
                    // is rebound.
                    holder.ivLoading.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) holder.ivLoading.getBackground()).start();
                    holder.ibControle.setVisibility(View.INVISIBLE);
                    // Marks this row as the one to play, so the callback starts it when the
                    // download completes instead of only refreshing it.
                    posicaoAtual = position;

                    Intent i = new Intent(contexto, DownloadAudio.class);
                    // With a null Handler, onReceiveResult runs on whichever thread sends the
                    // result, which is why the callback switches to the UI thread.
                    i.putExtra("receiver", new ResultReceiverListener(null));
                    i.putExtra("url", m.mensagem.getNomeAudio());
                    // The id is sent as a String, while the position is sent as an int.
                    i.putExtra("id", "" + m.mensagem.getId());
                    i.putExtra("posicao", position);
                    contexto.startService(i);
                }
            }
        });

        holder.ivStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing progresso makes the next play start from the beginning. The player is
                // now null, so the next tap goes through iniciarMusica.
                stopAudio();
                m.progresso = 0;
                holder.ibControle.setImageResource(R.drawable.ic_play);
            }
        });
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    class viewHolder extends RecyclerView.ViewHolder {
        public ImageButton ibControle;
        public TextView tvTitulo;
        public TextView tvTempo;
        public ImageView ivStop;
        public ImageView ivLoading;
        public ImageView ivBackground;

        public viewHolder(View itemView) {
            super(itemView);

            ibControle = (ImageButton) itemView.findViewById(R.id.ibControle);
            tvTitulo = (TextView) itemView.findViewById(R.id.tvTitulo);
            tvTempo = (TextView) itemView.findViewById(R.id.tvTempo);
            ivStop = (ImageView) itemView.findViewById(R.id.ivStop);
            ivLoading = (ImageView) itemView.findViewById(R.id.ivLoading);
            ivBackground = (ImageView) itemView.findViewById(R.id.ivBackground);
			
            Bitmap icon = BitmapFactory.decodeResource(contexto.getResources(), R.drawable.logo);
			ivBackground.setImageBitmap(icon);
		
			
			// Shrinks the background view to 1×1 pixel after setting the logo on it.
			ivBackground.getLayoutParams().height = 1;
			ivBackground.getLayoutParams().width = 1;
        }
    }

    /**
     * Per-row state beside the message. progresso is a percentage from 0 to 100 that iniciarMusica
     * uses to seek, and carregando drives the visibility of ivLoading while a download is pending.
     */
    private class HelperMensagem {
        MensagemAudio mensagem;
        int progresso;
        boolean carregando;

        public HelperMensagem(MensagemAudio m) {
            mensagem = m;
            progresso = 0;
            carregando = false;
        }
    }

    /**
     * Receives DownloadAudio progress. Only RESULT_AUDIO with percentual 100 acts; it then
     * refreshes or plays the item at the returned position.
     */
    private class ResultReceiverListener extends ResultReceiver {
        public ResultReceiverListener(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Other result codes are ignored. Progress below 100 changes nothing, although the log
            // line below still runs for it.
            if (resultCode == InternetUtils.RESULT_AUDIO) {
                final int percentual = resultData.getInt("percentual");
                final int posicao = resultData.getInt("posicao");

                if (percentual == 100) {
                    try {
                        // Positions may have shifted if items were removed during the download. An
                        // index that is now out of range is only logged.
                        final HelperMensagem m = listaMensagem.get(posicao);
                        FileUtils fu = new FileUtils(contexto);

                        final File audio = fu.getAudio(m.mensagem.getId(), m.mensagem.getNomeAudio());
                        // Cleared before the rebind, so onBindViewHolder hides the spinner.
                        m.carregando = false;

                        contexto.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If the user started another row during the download, this row is
                                // only refreshed; otherwise its audio plays at once.
                                if (posicao != posicaoAtual) {
                                    notifyItemChanged(posicao);
                                } else {
                                    iniciarMusica(m, audio, posicao);
                                }
                            }
                        });
                    } catch (IndexOutOfBoundsException ex) {
                        Log.d("JomaraCoaching", "audio ainda nao retornou do service", ex);
                    }
                }

                Log.d("JomaraCoaching", "audio carregado");
            }
        }
    }
}
