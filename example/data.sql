-- The example's sample rows: the carriers, the application "app" (id 1, automatic subscription)
-- open to all three, and the database feed channel "Noticias". REPLACE keeps a restart harmless.
REPLACE INTO Carrier (carrier_id, carrier_name) VALUES (1, 'VIVO'), (2, 'CLARO'), (5, 'TIM');
REPLACE INTO Application (application_id, identifier, parent_folder, subscription_charge_unit, type_id, user_default_carrier_id)
	VALUES (1, 'app', 1, 'ASSINATURA_SEMANAL', 1, NULL);
REPLACE INTO Carrier_X_Application (carrier_id, application_id) VALUES (1, 1), (2, 1), (5, 1);
REPLACE INTO Canal (id_canal, nome) VALUES (1, 'Noticias');
REPLACE INTO conteudo (id_conteudo, nome, valor, data_modificacao, ativo) VALUES
	(1, 'Tempo', 'Sol em todo o litoral neste fim de semana.', NOW(3), 1),
	(2, 'Futebol', 'Final do campeonato no domingo.', NOW(3), 1),
	(3, 'Antiga', 'Noticia que saiu do ar.', NOW(3), 0);
REPLACE INTO Canal_X_Conteudo (id_canal, id_conteudo) VALUES (1, 1), (1, 2), (1, 3);
